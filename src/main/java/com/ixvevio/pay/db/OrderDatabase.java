/*
 * Keeps order strings in a local SQLite table behind one process-wide instance. saveOrder adds a
 * row with the value in the orders table's _order column, and loadOrders reads every stored value
 * back. Both methods go through OrderDbHelper and catch exceptions themselves: they print the
 * stack trace and signal failure through the return value.
 */
package com.ixvevio.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class OrderDatabase {
    private static volatile OrderDatabase instance;

    private Context context;
    private OrderDbHelper dbHelper;

    private OrderDatabase(Context context) {
        this.context = context.getApplicationContext();
        dbHelper = new OrderDbHelper(this.context);
    }

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and only the
     * first caller's context is ever used.
     */
    public static OrderDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (OrderDatabase.class) {
                if (instance == null) {
                    instance = new OrderDatabase(context);
                }
            }
        }
        return instance;
    }

    public boolean saveOrder(String order) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("_order", order);
            // insert returns -1 when the row is not written, so false means either that or a
            // caught exception.
            return db.insert("orders", "", cv) != -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<String> loadOrders() {
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().query("orders", new String[]{"_order"},
                    null, null, null, null, null);
            // Returns null rather than an empty list when the table has no rows or the query
            // fails, so callers must check for null.
            if (cursor != null && cursor.getCount() > 0) {
                List<String> orders = new ArrayList<>();
                while (cursor.moveToNext()) {
                    orders.add(cursor.getString(0));
                }
                return orders;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


}

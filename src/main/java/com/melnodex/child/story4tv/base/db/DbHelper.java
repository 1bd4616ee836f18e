/*
 * Defines the SQLite schema for one download table and opens its database file through the Android
 * open-helper, using the application context from App. DbManager builds its ContentValues,
 * selections and cursor reads from the column-name constants here, so renaming a constant renames
 * the stored column too. The table is created when the file is first opened. isColumnExist and
 * addColumn let a column be added to an existing table only when it is absent.
 */
package com.melnodex.child.story4tv.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.melnodex.child.story4tv.App;

public class DbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "melnodex_oldboy.db";

    public static final String TABLE_DLOAD = "download_table";

    /**
     * DbManager matches a row by the pair COL_RID and COL_PID, and finds the children of an entry
     * by COL_PID equal to that entry's rid.
     */
    public static final String COL_NAME = "col_name";
    public static final String COL_PNAME = "col_pname";
    public static final String COL_RID = "col_rid";
    public static final String COL_PID = "col_pid";
    public static final String COL_THIRD_ID = "col_third_party_id";
    public static final String COL_RESTYPE = "col_res_type";
    public static final String COL_SOURCE = "col_source";

    public static final String COL_ARTIST = "col_artist";
    public static final String COL_CHILD_COUNT = "col_child_count";
    public static final String COL_CHILD_TYPE = "col_child_type";
    public static final String COL_DLOAD_STATUS = "col_dload_status";
    public static final String COL_DLOAD_LENGTH = "col_dload_length";
    public static final String COL_DLOAD_PROGRESS = "col_dload_progress";

    public static final String COL_FILE_LENGTH = "col_file_length";
    public static final String COL_URL = "col_url";
    public static final String COL_IMG = "col_img";
    public static final String COL_SUMMARY = "col_summary";

    public static final String COL_PLAY_COUNT = "col_play_count";
    public static final String COL_DURATION = "col_duration";
    public static final String COL_CREATE_YEAR = "col_create_year";
    public static final String COL_AREA = "col_area";
    public static final String COL_LANG = "col_lang";
    public static final String COL_TAGS = "col_tags";

    public static final String COL_SCORE = "col_score";
    public static final String COL_IS_END = "col_is_end";

    /**
     * The caller supplies the version, and DbManager passes DB_VERSION. The file is opened lazily,
     * on the first getWritableDatabase call.
     */
    public DbHelper(int version) {
        super(App.getContext(), DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist. Because of IF NOT EXISTS,
        // createNewTables can also be called on an open database without failing on an existing
        // table.
        createNewTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void createNewTables(SQLiteDatabase db) {
        // _ID is an autoincrement key, so the schema does not make rows unique by rid and pid;
        // DbManager checks for duplicates itself before inserting. SQLite does not enforce the
        // declared varchar lengths.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DLOAD + " ( "
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COL_NAME + " varchar(100), "
                + COL_RID + " INTEGER, "
                + COL_PID + " INTEGER, "
                + COL_THIRD_ID + " varchar(100), "
                + COL_PNAME + " varchar(100), "
                + COL_SOURCE + " varchar(100), "
                + COL_RESTYPE + " INTEGER, "
                + COL_ARTIST + " varchar(50), "
                + COL_CHILD_COUNT + " INTEGER, "
                + COL_CHILD_TYPE + " INTEGER, "
                + COL_DLOAD_STATUS + " INTEGER, "
                + COL_DLOAD_LENGTH + " INTEGER, "
                + COL_DLOAD_PROGRESS + " INTEGER, "
                + COL_FILE_LENGTH + " INTEGER, "
                + COL_URL + " varchar(100), "
                + COL_IMG + " varchar(100), "
                + COL_SUMMARY + " varchar(200), "
                + COL_PLAY_COUNT + " INTEGER, "
                + COL_CREATE_YEAR + " varchar(50), "
                + COL_AREA + " varchar(50), "
                + COL_LANG + " varchar(50), "
                + COL_TAGS + " varchar(50), "
                + COL_SCORE + " varchar(50), "
                + COL_IS_END + " INTEGER, "
                + COL_DURATION + " INTEGER "
                + " );");
    }

    /**
     * 判断表是否存在指定的列
     */
    private boolean isColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows, but the cursor still carries the table's column names,
            // which is all getColumnIndex needs. Any failure, such as a missing table, leaves the
            // result false.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 给表添加列，该操作只支持新增一列时使用
     *
     * @param db
     * @param tableName  表名
     * @param columnName 列名
     * @param columnType 列信息
     */
    private void addColumn(SQLiteDatabase db, String tableName, String columnName, String columnType) {
        if (!isColumnExist(db, tableName, columnName)) {
            // columnType is appended directly after the name, so it must carry its own leading
            // space: " INTEGER" gives "ADD COLUMN col_x INTEGER".
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + columnType);
        }
    }
}

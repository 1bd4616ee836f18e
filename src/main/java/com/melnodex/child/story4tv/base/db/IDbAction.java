/*
 * Unit of work that DbManager.asyncRun runs with the writable database inside a transaction.
 */
package com.melnodex.child.story4tv.base.db;

import android.database.sqlite.SQLiteDatabase;

public interface IDbAction {
    void work(SQLiteDatabase db);
}

package com.melnodex.child.story4tv.db;

import android.content.Context;

import com.melnodex.child.story4tv.db.greendao.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the app database. onCreate (inherited) creates both tables; an upgrade keeps the stored
 * rows and only creates the tables that are missing.
 */
public class DaoSQLiteOpenHelper extends DaoMaster.OpenHelper {

    public DaoSQLiteOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.createAllTables(db, true);
    }
}

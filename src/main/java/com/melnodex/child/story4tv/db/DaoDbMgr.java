/*
 * Holds one app-wide greenDAO session over the SQLite database "egtvdatabase" and hands out cached
 * helpers for the history and collection DAOs. init must run before getDaoSession or either helper
 * getter. Until then daoSession is null, so building a helper throws a NullPointerException.
 */
package com.melnodex.child.story4tv.db;

import android.content.Context;

import com.melnodex.child.story4tv.db.greendao.DaoMaster;
import com.melnodex.child.story4tv.db.greendao.DaoSession;
import com.melnodex.child.story4tv.db.helper.CollDbHelper;
import com.melnodex.child.story4tv.db.helper.HisDbHelper;

import org.greenrobot.greendao.database.Database;

public class DaoDbMgr {

	/**
	 * The holder class is initialized only on the first Ins() call, which creates the single
	 * instance at that point.
	 */
	private static class SingletonHolder {
		private static DaoDbMgr instance = new DaoDbMgr();
	}

	public static DaoDbMgr Ins() {
		return SingletonHolder.instance;
	}

	// 每页条数
	public final static int PAGE_COUNT = 20;

	private DaoSession daoSession;

	private HisDbHelper hisDbHelper;
	private CollDbHelper collDbHelper;

	// 数据库名称
	private static final String DBNAME = "egtvdatabase";

	/**
	 * Opens the database for writing. Calling init again replaces daoSession, but helpers already
	 * cached keep the DAOs from the earlier session.
	 */
	public void init(Context context) {
		DaoSQLiteOpenHelper helper = new DaoSQLiteOpenHelper(context, DBNAME);
		Database db = helper.getWritableDb();

		DaoMaster daoMaster = new DaoMaster(db);

		daoSession = daoMaster.newSession();
	}

	public DaoSession getDaoSession() {
		return daoSession;
	}

	/**
	 * Built once on first use and reused afterwards; the check-then-assign is not synchronized.
	 */
	public HisDbHelper getHisDbHelper() {
		if (hisDbHelper == null) {
			hisDbHelper = new HisDbHelper(daoSession.getHisDataDao());
		}
		return hisDbHelper;
	}

	public CollDbHelper getCollDbHelper() {
		if (collDbHelper == null) {
			collDbHelper = new CollDbHelper(daoSession.getCollDataDao());
		}
		return collDbHelper;
	}

}

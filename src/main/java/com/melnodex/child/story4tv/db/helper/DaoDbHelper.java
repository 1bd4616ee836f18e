/*
 * Wraps a greenDAO DAO so subclasses can insert and delete entities without handling exceptions.
 * Each wrapper catches any Exception, logs it under TAG and returns normally, so callers get no
 * signal that a write failed. Subclasses query through mDbDao directly.
 */
package com.melnodex.child.story4tv.db.helper;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.ListUtils;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;

/**
 * @param <K>
 *            key
 * @param <H>
 *            entity
 * @param <T>
 *            dao
 */

public abstract class DaoDbHelper<K, H, T extends AbstractDao<H, K>> {

	private static final String TAG = "DaoDbHelper";

	protected T mDbDao;

	public DaoDbHelper(T dao) {
		mDbDao = dao;
	}

	protected void deleteAll() {
		try {
			mDbDao.deleteAll();
		} catch (Exception e) {
			AppLog.e(TAG, "deleteAll error");
		}
	}

	protected void delete(final H item) {
		try {
			mDbDao.delete(item);
		} catch (Exception e) {
			AppLog.e(TAG, "remove error");
		}
	}

	/**
	 * insertOrReplace overwrites a row with a conflicting key or unique column instead of failing.
	 */
	protected void insert(final H item) {
		try {
			mDbDao.insertOrReplace(item);
		} catch (Exception e) {
			AppLog.e(TAG, "insert error");
		}
	}

	protected void insert(final List<H> itemList) {
		// Returns early when ListUtils.isEmpty reports no items; otherwise all items are written
		// in one transaction.
		if (ListUtils.isEmpty(itemList))
			return;
		try {
			mDbDao.insertOrReplaceInTx(itemList);
		} catch (Exception e) {
			AppLog.e(TAG, "insert list error");
		}
	}
}

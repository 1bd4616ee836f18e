/*
 * Single access point to the on-disk cache: each call is passed straight to one FileCacheImpl
 * created with the singleton. The methods that write, read bytes or strings, delete or clean are
 * synchronized on the singleton, so those calls run one at a time; getFile, isOutOfTime,
 * getExpireDate, isExist, init, onDestroy and cleanDelayDeletFile are not. Expiry times live in
 * memory inside the implementation: init loads them from disk and onDestroy writes them back, so
 * init should run before expiry checks or cleaning, and onDestroy before shutdown.
 */
package com.melnodex.child.story4tv.network.cache;

import android.os.Handler;

import com.melnodex.base.log.AppLog;
import com.melnodex.core.data.DuoDate;

public class FileCache {

	/**
	 * Owns all cache state; created once in the private constructor and never replaced.
	 */
	private FileCacheImpl mgr;

	public interface GetCategorySizeListener {
		/**
		 * cacheSizeCallback
		 * 
		 * @param categories
		 *            : category list
		 * @param sizes
		 *            : size list, unit(byte)
		 */
		public void onGetCategorySizeListener(final String[] categories, final long[] sizes);
	}

	private static FileCache _ins;

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static FileCache getIns() {
		if (_ins == null) {
			_ins = new FileCache();
		}

		return _ins;
	}

	/**
	 * timeGranu and timeValue are passed unchanged to DuoDate.increase to compute the expiry time
	 * from now.
	 */
	public synchronized void cache(final String category, final int timeGranu, final int timeValue, final String key,
			final String data) {
		mgr.cache(category, timeGranu, timeValue, key, data);
	}

	public synchronized void cache(final String category, final int timeGranu, final int timeValue, final String key,
			final byte[] data) {
		mgr.cache(category, timeGranu, timeValue, key, data);
	}

	public synchronized String cacheFile(final String category, final int timeGranu, final int timeValue,
			final String key, final String strFile) {
		return mgr.cacheFile(category, timeGranu, timeValue, key, strFile);
	}

	public synchronized String read(final String category, final String key) {
		return mgr.read(category, key);
	}

	public synchronized byte[] readBytes(final String category, final String key) {
		return mgr.readBytes(category, key);
	}

	/**
	 * Returns the absolute path of the cached file, or null when nothing is stored for this
	 * category and key.
	 */
	public String getFile(final String category, final String key) {
		return mgr.getFile(category, key);
	}

	public boolean isOutOfTime(final String category, final String key) {
		return mgr.isOutOfTime(category, key);
	}

	public DuoDate getExpireDate(final String category, final String key) {
		return mgr.getExpireDate(category, key);
	}

	public boolean isExist(final String category, final String key) {
		return mgr.isExist(category, key);
	}

	public synchronized void delete(final String category, final String key) {
		mgr.delete(category, key);
	}

	/**
	 * Deletes every cached file whose expiry is past or unrecorded, so calling it before init
	 * removes all entries.
	 */
	public synchronized void cleanOutOfDate() {
		AppLog.d("CacheMgr", "[cleanCategory] clean all category");
		mgr.cleanOutOfDate();
	}

	public synchronized void cleanCategory(final String category) {
		AppLog.d("CacheMgr", "[cleanCategory] clean " + category);
		mgr.cleanCategory(category);
	}

	/**
	 * Removes files that safeDelete could not delete and renamed with the ".delay" extension
	 * instead.
	 */
	public void cleanDelayDeletFile() {
		mgr.cleanDelayDeletFiles();
	}

	/**
	 * Asynchronous get the specified category cache size. Currently does nothing.
	 * 
	 * @param categories
	 *            - category list
	 * @param listener
	 *            - cacheSizeCallback
	 * @param tarHandler
	 *            - targetHandler
	 */
	public void asyncGetCategorySize(final String[] categories, final GetCategorySizeListener listener,
			final Handler tarHandler) {
	}

	/**
	 * Loads persisted expiry records; until it runs, every entry counts as out of time.
	 */
	public void init() {
		mgr.init();
	}

	/**
	 * Persists the expiry records so the next init can reload them.
	 */
	public void onDestroy() {
		mgr.onDestroy();
	}

	private FileCache() {
		this.mgr = new FileCacheImpl();
	}
}

/*
 * Keeps the stored CollData rows and an in-memory set of their rids in step, so favorite checks
 * read memory instead of querying. The set is filled once at construction from loadAll. After
 * that, insertItem, deleteItem, deleteList and clear each change both the set and the table.
 * Writes go through the DaoDbHelper wrappers or through greenDAO delete queries on mDbDao.
 */
package com.melnodex.child.story4tv.db.helper;

import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.db.data.CollData;
import com.melnodex.child.story4tv.db.greendao.CollDataDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollDbHelper extends DaoDbHelper<Long, CollData, CollDataDao> {
	/**
	 * Keys are rids of stored rows; the value is always 1 and is never read, so only containsKey
	 * matters.
	 */
	private HashMap<Integer, Integer> mapIsFav;
	public static final int COLL_TYPE_VIDEO_COLL = 6;

	public CollDbHelper(CollDataDao dao) {
		super(dao);
		// Runs after super(dao) has set mDbDao, which loadAll needs.
		initInfo();
	}

	/*
	 * Builds the mapIsFav lookup from the stored favorites.
	 */
	private void initInfo() {
		mapIsFav = new HashMap<Integer, Integer>();
		List<CollData> collDatas = loadAll();
		// A null or empty result leaves the map empty, so every isFav check returns false.
		if (collDatas == null || collDatas.size() == 0)
			return;
		for (int ii = 0; ii < collDatas.size(); ii++) {
			mapIsFav.put(collDatas.get(ii).getRid(), 1);
		}
	}

	public boolean isFav(final CommonBean bean) {
		// Also writes the result into bean.mIsFavorite, so after the call the bean reflects the
		// stored state.
		bean.mIsFavorite = mapIsFav.containsKey(bean.mRid);
		return bean.mIsFavorite;
	}

	public boolean isFav(final int rid) {
		return mapIsFav.containsKey(rid);
	}

	public List<CollData> loadList(final int isMusic) {
		final Set<Integer> ridSet = new HashSet<Integer>();
		// Keeps rows whose IsMusic equals isMusic and returns them newest first by CreateTime.
		return mDbDao.queryBuilder()
				.where(CollDataDao.Properties.IsMusic.in(isMusic), CollDataDao.Properties.Rid.notIn(ridSet))
				.orderDesc(CollDataDao.Properties.CreateTime).list();
	}

	public List<CollData> loadAll() {
		return mDbDao.queryBuilder().orderDesc(CollDataDao.Properties.CreateTime).list();
	}


	public boolean insertItem(final CommonBean bean) {
		if (bean == null)
			return false;
		// The rid goes into the map before the row is written through the base-class insert.
		mapIsFav.put(bean.mRid, 1);
		insert(CollData.frCommonBean(bean));
		return true;
	}


    public void insertList(final List<CollData> items) {
        insert(items);
    }


	public boolean deleteList(final List<CommonBean> list) {
		if (list == null || list.size() == 0)
			return false;
		final ArrayList<Integer> delRid = new ArrayList<Integer>();
		for (int ii = 0; ii < list.size(); ii++) {
			delRid.add(list.get(ii).mRid);
			mapIsFav.remove(list.get(ii).mRid);
		}
		// One DELETE with RID IN (...) removes all listed rows, and entities already loaded stay
		// in greenDAO's cache instead of being detached.
		mDbDao.queryBuilder().where(CollDataDao.Properties.Rid.in(delRid)).buildDelete()
				.executeDeleteWithoutDetachingEntities();
		return true;
	}

	public boolean deleteItem(final CommonBean item) {
		if (item == null)
			return false;
		mapIsFav.remove(item.mRid);
		mDbDao.queryBuilder().where(CollDataDao.Properties.Rid.eq(item.mRid)).buildDelete()
				.executeDeleteWithoutDetachingEntities();

		return true;
	}

	public void clear() {
		mapIsFav.clear();
		// Errors from deleteAll are logged by the base class and not thrown.
		deleteAll();
	}

}

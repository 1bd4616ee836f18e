/*
 * Converts between CommonBean objects and rows of the download table, and runs every read and
 * write on a background thread pool. Public methods return at once and queue their work through
 * asyncRun. asyncRun locks on the shared DbHelper and wraps each job in one transaction, so queued
 * jobs run one at a time. Rows are identified by the pair rid and pid. insert stores a parent
 * together with children whose pid is the parent's rid, skipping any already stored.
 */
package com.melnodex.child.story4tv.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.ResType;
import com.melnodex.child.story4tv.data.SourceType;
import com.melnodex.child.story4tv.download.DownloadState;
import com.melnodex.core.delegate.IDataGet;
import com.melnodex.core.thread.DuoThreadPool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DbManager {
    public static final int DB_VERSION = 1;
    private static DbManager manager;
    private static DbHelper dbHelper;
    /**
     * Creates the helper and the single manager together on the first call, and returns that same
     * manager on every later call, including after close.
     */
    public static DbManager instance() {
        if (manager == null && dbHelper == null) {
            dbHelper = new DbHelper(DB_VERSION);
            manager = new DbManager();
        }
        return manager;
    }

    private DbManager() {
    }

    /**
     * The manager stays usable after this, because the next job reopens the database through
     * getWritableDatabase.
     */
    public void close() {
        if (dbHelper != null)
            dbHelper.close();
    }

    /**
     * Runs one unit of work on a NORMAL pool thread while holding the dbHelper lock. The
     * transaction commits only if work returns normally. Any exception is printed and the
     * transaction is rolled back, so a failed multi-row insert leaves none of its rows, and
     * callers receive no error.
     */
    private void asyncRun(final IDbAction run) {
        DuoThreadPool.runThread(DuoThreadPool.JobType.NORMAL, new Runnable() {
            @Override
            public void run() {
                synchronized (dbHelper) {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    db.beginTransaction();
                    try {
                        run.work(db);
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        db.endTransaction();
                    }
                }
            }
        });
    }

    public void insert(CommonBean parent, CommonBean child) {
        insert(DbHelper.TABLE_DLOAD, parent, child);
    }

    public void insert(CommonBean parent, List<CommonBean> items) {
        insert(DbHelper.TABLE_DLOAD, parent, items);
    }

    /**
     * Wraps a single child in a list. A null child makes this do nothing, so the parent is not
     * stored either.
     */
    public void insert(String tableName, CommonBean parent, CommonBean child) {
        if (null == child)
            return;
        List<CommonBean> list = new ArrayList<CommonBean>();
        list.add(child);
        insert(tableName, parent, list);
    }

    /**
     * Matches rows by rid alone, so every row with that rid is overwritten whatever its pid. Child
     * type and download state are left out of the values when null, so their stored values stay
     * unchanged.
     */
    public void update(final String tableName, final CommonBean commonBean) {
        if (null == commonBean)
            return;
        asyncRun(new IDbAction() {
            @Override
            public void work(SQLiteDatabase db) {
                ContentValues values = toContentValues(commonBean);
                db.update(DbHelper.TABLE_DLOAD, values, DbHelper.COL_RID + "=" + commonBean.mRid, null);
            }
        });
    }
    /**
     * Each key is a rid and its value is the pid of the row to delete: an entry 7→3 removes rows
     * where col_rid=7 and col_pid=3. All the deletions share one transaction.
     */
    public final void delete(final SparseIntArray list) {
        if (list == null || list.size() <= 0)
            return;
        asyncRun(new IDbAction() {
            @Override
            public void work(SQLiteDatabase db) {
                for (int i = 0; i < list.size(); i++) {
                    int key = list.keyAt(i);
                    db.delete(DbHelper.TABLE_DLOAD, DbHelper.COL_RID + "=" + key + " and " + DbHelper.COL_PID + "=" + list.get(key),
                            null);
                }
            }
        });
    }

    /**
     * Example: parent rid 5 has stored children with rids {10, 11}, and the items have rids 10 and
     * 12. Rid 10 is skipped through the set, and rid 12 goes to innerInsert, which checks rid and
     * pid again. A null or empty list stores nothing, not even the parent. A null parent throws
     * inside the job, which rolls it back.
     */
    public void insert(final String tableName, final CommonBean parent, final List<CommonBean> items) {
        if (items == null || items.size() <= 0)
            return;
        asyncRun(new IDbAction() {
            @Override
            public void work(SQLiteDatabase db) {

                innerInsert(db, tableName, parent);

                // innerQuery returns null when the parent has no stored children, and the set then
                // stays empty.
                Cursor sub_children = innerQuery(db, tableName, DbHelper.COL_PID + "=" + (parent.mRid));
                HashSet<Integer> set = new HashSet<Integer>();
                if (null != sub_children) {
                    while (sub_children.moveToNext()) {
                        set.add(csGetInt(sub_children, DbHelper.COL_RID));
                    }
                    sub_children.close();
                }
                for (CommonBean item : items) {
                    if (set.contains(item.mRid))
                        continue;
                    innerInsert(db, tableName, item);
                }
            }
        });
    }

    /**
     * Delivers the list, possibly empty, on the worker thread while the lock and transaction are
     * still held. If reading fails, the callback is not called.
     */
    public void query(final String tableName, final IDataGet<List<CommonBean>> callback) {
        asyncRun(new IDbAction() {
            @Override
            public void work(SQLiteDatabase db) {
                Cursor data = innerQuery(db, tableName, null);
                List<CommonBean> list = new ArrayList<CommonBean>();
                if (data != null) {
                    while (data.moveToNext()) {
                        CommonBean item = toCommonBean(data);
                        list.add(item);
                    }
                    data.close();
                }
                if (callback != null)
                    callback.complete(list);
            }
        });
    }

    /**
     * innerQuery never returns an empty cursor, so a non-null cursor here means a row with this
     * rid and pid already exists. The cursor is closed because nothing reads it.
     */
    private void innerInsert(SQLiteDatabase db, String tableName, CommonBean item) {
        Cursor cursor = innerQuery(db, tableName, DbHelper.COL_RID + "=" + item.mRid + " and " + DbHelper.COL_PID + "=" + item.mPid);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
        } else {
            ContentValues values = toContentValues(item);
            db.insert(tableName, null, values);
        }
    }

    private Cursor innerQuery(SQLiteDatabase db, String tableName, String selection) {
        return innerQuery(db, tableName, selection, null);
    }
    /**
     * Returns an open cursor only when it has at least one row; otherwise it closes the cursor and
     * returns null. Callers must therefore null-check the result and close it.
     */
    private Cursor innerQuery(SQLiteDatabase db, String tableName, String selection, String[] selectionArgs) {
        Cursor cursor = db.query(tableName, null, selection, selectionArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0)
            return cursor;
        if (cursor != null)
            cursor.close();
        return null;
    }

    /**
     * mResSrc and mResType are dereferenced without checks, so a bean missing either one throws,
     * and the surrounding job rolls back. The file size is widened to long, and the end flag is
     * stored as 1 or 0.
     */
    private ContentValues toContentValues(CommonBean commonBean) {
        ContentValues values = new ContentValues();

        values.put(DbHelper.COL_NAME, commonBean.mName);
        values.put(DbHelper.COL_RID, commonBean.mRid);
        values.put(DbHelper.COL_PID, commonBean.mPid);
        values.put(DbHelper.COL_THIRD_ID, commonBean.mThirdPartyId);
        values.put(DbHelper.COL_PNAME, commonBean.mPname);
        values.put(DbHelper.COL_SOURCE, commonBean.mResSrc.toString());
        values.put(DbHelper.COL_RESTYPE, commonBean.mResType.code());
        values.put(DbHelper.COL_ARTIST, commonBean.mArtist);
        values.put(DbHelper.COL_CHILD_COUNT, commonBean.mChildCount);
        // Leaving a key out makes the column NULL on insert and leaves it unchanged on update.
        if (commonBean.mChildType != null)
            values.put(DbHelper.COL_CHILD_TYPE, commonBean.mChildType.code());
        if (commonBean.mDownloadState != null)
            values.put(DbHelper.COL_DLOAD_STATUS, commonBean.mDownloadState.code());
        values.put(DbHelper.COL_DLOAD_LENGTH, commonBean.mDownloadSize);
        values.put(DbHelper.COL_DLOAD_PROGRESS, commonBean.mDlProgress);
        values.put(DbHelper.COL_FILE_LENGTH, (long) commonBean.mFileSize);
        values.put(DbHelper.COL_URL, commonBean.mUrl);
        values.put(DbHelper.COL_IMG, commonBean.mImgUrl);
        values.put(DbHelper.COL_SUMMARY, commonBean.mSummary);
        values.put(DbHelper.COL_PLAY_COUNT, commonBean.mPlayCount);
        values.put(DbHelper.COL_CREATE_YEAR, commonBean.mCreateYear);
        values.put(DbHelper.COL_AREA, commonBean.mArea);
        values.put(DbHelper.COL_LANG, commonBean.mLang);

        values.put(DbHelper.COL_TAGS, "");

        values.put(DbHelper.COL_SCORE, commonBean.mScore);
        values.put(DbHelper.COL_IS_END, commonBean.isEnd ? 1 : 0);
        values.put(DbHelper.COL_DURATION, commonBean.mDuration);
        return values;
    }

    /**
     * Reads columns by name, so their order in the table does not matter. The end flag reads as
     * true for any stored value above 0.
     */
    private CommonBean toCommonBean(Cursor cursor) {
        CommonBean item = new CommonBean();
        item.mName = csGetStr(cursor, DbHelper.COL_NAME);
        item.mRid = csGetInt(cursor, DbHelper.COL_RID);
        item.mPid = csGetInt(cursor, DbHelper.COL_PID);
        item.mThirdPartyId = csGetStr(cursor, DbHelper.COL_THIRD_ID);
        item.mPname = csGetStr(cursor, DbHelper.COL_PNAME);
        item.mResSrc = SourceType.parse(csGetStr(cursor, DbHelper.COL_SOURCE));
        item.mResType = ResType.parse(csGetInt(cursor, DbHelper.COL_RESTYPE));
        item.mArtist = csGetStr(cursor, DbHelper.COL_ARTIST);
        item.mChildCount = csGetInt(cursor, DbHelper.COL_CHILD_COUNT);
        item.mChildType = ResType.parse(csGetInt(cursor, DbHelper.COL_CHILD_TYPE));
        item.mDownloadState = DownloadState.parse(csGetInt(cursor, DbHelper.COL_DLOAD_STATUS));
        item.mDownloadSize = csGetInt(cursor, DbHelper.COL_DLOAD_LENGTH);
        item.mDlProgress = csGetInt(cursor, DbHelper.COL_DLOAD_PROGRESS);
        item.mFileSize = csGetInt(cursor, DbHelper.COL_FILE_LENGTH);
        item.mUrl = csGetStr(cursor, DbHelper.COL_URL);
        item.mImgUrl = csGetStr(cursor, DbHelper.COL_IMG);
        item.mSummary = csGetStr(cursor, DbHelper.COL_SUMMARY);
        item.mPlayCount = csGetInt(cursor, DbHelper.COL_PLAY_COUNT);
        item.mCreateYear = csGetStr(cursor, DbHelper.COL_CREATE_YEAR);
        item.mArea = csGetStr(cursor, DbHelper.COL_AREA);
        item.mLang = csGetStr(cursor, DbHelper.COL_LANG);

        csGetStr(cursor, DbHelper.COL_TAGS);

        item.mScore = csGetStr(cursor, DbHelper.COL_SCORE);
        item.isEnd = csGetInt(cursor, DbHelper.COL_IS_END) > 0;
        item.mDuration = csGetInt(cursor, DbHelper.COL_DURATION);

        return item;
    }

    /**
     * 从cursor中获取指定列名的String值，
     * 若cursor为null，则返回默认值 ""；
     * 若cursor中无指定列名，返回null；
     * 否则，返回正常结果
     */
    private static String csGetStr(Cursor cursor, String colName) {
        if (cursor == null)
            return "";
        int index = cursor.getColumnIndex(colName);
        // getColumnIndex returns -1 for an unknown name, and that is mapped to null instead of
        // being passed to getString.
        return index == -1 ? null : cursor.getString(index);
    }

    /**
     * 从cursor中获取指定列名的int值，
     * 若cursor为null，则返回默认值 0；
     * 若cursor中无指定列名，返回-1；
     * 否则，返回正常结果
     */
    private int csGetInt(Cursor cursor, String colName) {
        // toCommonBean passes the 0 and -1 fallbacks unchanged into the parse methods and numeric
        // fields.
        if (cursor == null)
            return 0;
        int index = cursor.getColumnIndex(colName);
        return index == -1 ? -1 : cursor.getInt(index);
    }
}

/*
 * Keeps an in-memory tree of album beans and their leaf download tasks, loaded from the database
 * and kept in step with it, and starts a new task only while no task is marked as running. Public
 * add, delete and pause calls change mTaskMap, mAlbumMap, mSetMap and mResCount and write the
 * database. They then call startDownload, which hands the first WAITING task to an agent. The
 * agent reports back through mListener. State reports go to dealStateReport, which frees the
 * running slot and picks the next task, and every report is passed on to observers through
 * MessageManager. getIns creates the single instance and runs init once.
 */
package com.melnodex.child.story4tv.download;

import android.net.Uri;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.ListUtils;
import com.melnodex.child.story4tv.base.utils.NetworkStateUtil;
import com.melnodex.child.story4tv.base.db.DbManager;
import com.melnodex.child.story4tv.base.messagemgr.MessageID;
import com.melnodex.child.story4tv.base.messagemgr.MessageManager;
import com.melnodex.child.story4tv.base.observer.IDownloadObserver;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.ResType;
import com.melnodex.child.story4tv.data.SourceType;
import com.melnodex.child.story4tv.download.agent.DuoDownloadAgent;
import com.melnodex.core.delegate.IAction;
import com.melnodex.core.delegate.IDataGet;
import com.melnodex.core.delegate.IPredicate;
import com.melnodex.core.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadAgentImpl implements IDownloadMgr {
	/**
	 * Created lazily by getIns, which also runs init on the new instance.
	 */
	private static DownloadAgentImpl mIns;
	/**
	 * The one agent that getAgent returns for both Youku and Melnodex tasks; init creates it and
	 * points its listener at mListener.
	 */
	private DuoDownloadAgent mDuoAgent = null;
	// 真实数据
	private SparseArray<CommonBean> mTaskMap = new SparseArray<CommonBean>();
	// 我的传统专辑最外层，包含child
	private SparseArray<CommonBean> mAlbumMap = new SparseArray<CommonBean>();
	/**
	 * Maps a parent id to its children at both levels. Keyed by an album's mPid, it lists albums;
	 * keyed by an album's mRid, it lists that album's leaf tasks. innerAdd and updateFromDb fill
	 * both levels.
	 */
	private SparseArray<List<CommonBean>> mSetMap = new SparseArray<List<CommonBean>>();
	// 每个还是，是否多个专辑的引用
	private SparseIntArray mResCount = new SparseIntArray();

	/**
	 * Rids treated as running. isBusy is true while the set is non-empty, so any entry left here
	 * blocks every later start until it is removed.
	 */
	private static HashSet<Integer> _downloadingSet = new HashSet<Integer>();
	// 最后一个失败的任务
	private int LAST_FAILD_BOOKID = 0;
	/**
	 * Last pair sent by updateTaskCount; a TaskCountChanged report goes out only when the total or
	 * the unfinished count differs from it.
	 */
	private int mLastTaskCount = 0;
	private int mLastUnfinishTaskCount = 0;

	/**
	 * Receives reports from mDuoAgent and is also called directly by this class. State reports
	 * pass through dealStateReport for scheduling; the other five callbacks forward their
	 * arguments unchanged to OBSERVER_DOWNLOAD subscribers via syncNotify.
	 */
	private IDownloadObserver mListener = new IDownloadObserver() {
		@Override
		public void onReport_State(CommonBean mBean, DownloadState state) {
			dealStateReport(mBean, state);
		}

		@Override
		public void onReport_Progress(final CommonBean mBean,
				final int progress) {
			MessageManager.getIns().syncNotify(MessageID.OBSERVER_DOWNLOAD,
					new MessageManager.Caller<IDownloadObserver>() {
						@Override
						public void call() {
							ob.onReport_Progress(mBean, progress);
						}
					});
		}

		@Override
		public void onReport_FileLength(final CommonBean mBean,
				final long fileLength) {
			MessageManager.getIns().syncNotify(MessageID.OBSERVER_DOWNLOAD,
					new MessageManager.Caller<IDownloadObserver>() {
						@Override
						public void call() {
							ob.onReport_FileLength(mBean, fileLength);
						}
					});
		}

		@Override
		public void onReport_DataChanged(final int mPid) {
			MessageManager.getIns().syncNotify(MessageID.OBSERVER_DOWNLOAD,
					new MessageManager.Caller<IDownloadObserver>() {
						@Override
						public void call() {
							ob.onReport_DataChanged(mPid);
						}
					});
		}

		@Override
		public void onReport_AlbumChanged(final int mAlbumId) {
			MessageManager.getIns().syncNotify(MessageID.OBSERVER_DOWNLOAD,
					new MessageManager.Caller<IDownloadObserver>() {
						@Override
						public void call() {
							ob.onReport_AlbumChanged(mAlbumId);
						}
					});
		}

		@Override
		public void onReport_TaskCountChanged(final int total,
				final int unFinish) {
			MessageManager.getIns().syncNotify(MessageID.OBSERVER_DOWNLOAD,
					new MessageManager.Caller<IDownloadObserver>() {
						@Override
						public void call() {
							ob.onReport_TaskCountChanged(total, unFinish);
						}
					});
		}
	};

	@Override
	public boolean isExist(int mAlbumId, int mRid) {
		// Only children listed under mAlbumId are scanned, so the same rid held under a different
		// album gives false.
		List<CommonBean> list = getAlbumTasks(mAlbumId);
		if (null != list) {
			for (CommonBean temp : list) {
				if (temp.mRid == mRid) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void addDownload(CommonBean album, CommonBean task) {
		if (album == null || task == null) {
			return;
		}
		CommonBean newAlbum = CommonBean.getBeanFmBundle(album.toBundle());
		CommonBean newTask = CommonBean.getBeanFmBundle(task.toBundle());

		newTask.mDownloadState = DownloadState.WAITING;
		// Checked before the put, so AlbumChanged fires only for an album not seen before; the
		// album entry is replaced even if innerAdd then adds nothing.
		boolean isNewAlbumBean = mAlbumMap.get(newAlbum.mRid) == null;
		mAlbumMap.put(newAlbum.mRid, newAlbum);
		newTask.mPid = newAlbum.mRid;
		newTask.mPname = newAlbum.mName;
		// Returns before scheduling and counting when every task was already under this album.
		if (!innerAdd(newAlbum, newTask)) {
			return;
		}
		startDownload();
		if (isNewAlbumBean) {
			mListener.onReport_AlbumChanged(album.mRid);
		}
		updateTaskCount();
	}

	@Override
	public void addDownloads(CommonBean album, List<CommonBean> tasklist) {
		if (album == null) {
			return;
		}
		// A null or empty list returns before any map or the database is touched.
		if (null == tasklist || tasklist.size() == 0) {
			return;
		}
		CommonBean newAlbum = CommonBean.getBeanFmBundle(album.toBundle());
		List<CommonBean> newTasks = new ArrayList<CommonBean>();
		for (CommonBean temp : tasklist) {
			CommonBean newTask = CommonBean.getBeanFmBundle(temp.toBundle());
			newTask.mDownloadState = DownloadState.WAITING;
			newTask.mPid = newAlbum.mRid;
			newTask.mPname = newAlbum.mName;
			newTasks.add(newTask);
		}
		boolean isNewAlbumBean = mAlbumMap.get(newAlbum.mRid) == null;
		mAlbumMap.put(newAlbum.mRid, newAlbum);
		if (!innerAdd(newAlbum, newTasks)) {
			return;
		}
		startDownload();
		if (isNewAlbumBean) {
			mListener.onReport_AlbumChanged(newAlbum.mRid);
		}
		updateTaskCount();
	}

	private boolean innerAdd(final CommonBean grandFather, CommonBean child) {
		List<CommonBean> childs = new ArrayList<CommonBean>();
		childs.add(child);
		return innerAdd(grandFather, childs);
	}

	/**
	 * Links the album into its parent's list (keyed by grandFather.mPid) if it is not there yet.
	 * It then adds each child whose rid was not already under the album before this call,
	 * registering the child in mTaskMap and raising its mResCount. It returns true only if at
	 * least one child was added. Example: album 7 already holds rids 1 and 2 and is given 2 and 3;
	 * only 3 is added, and the method returns true.
	 */
	private boolean innerAdd(final CommonBean grandFather,
			List<CommonBean> childs) {
		// 祖父
		List<CommonBean> albums = mSetMap.get(grandFather.mPid);
		if (albums == null) {
			albums = new ArrayList<CommonBean>();
			mSetMap.append(grandFather.mPid, albums);
		}

		CommonBean afather = ListUtils.find(albums, new IPredicate<CommonBean>() {
			@Override
			public boolean isOk(CommonBean item) {
				return item.mRid == grandFather.mRid;
			}
		});
		if (null == afather) {
			albums.add(grandFather);
		}
		// 父亲
		Set<Integer> downloadedCache = new HashSet<Integer>();
		albums = mSetMap.get(grandFather.mRid);
		if (albums == null) {
			albums = new ArrayList<CommonBean>();
			mSetMap.append(grandFather.mRid, albums);
		} else {
			for (CommonBean download : albums) {
				downloadedCache.add(download.mRid);
			}
		}

		List<CommonBean> newDownloads = new ArrayList<CommonBean>();
		// 子
		for (CommonBean download : childs) {
			if (downloadedCache.contains(download.mRid)) {
				continue;
			}
			newDownloads.add(download);
			albums.add(download);
			mTaskMap.put(download.mRid, download);
			// SparseIntArray.get returns 0 for a missing key, so a rid's first album stores 1 and
			// each further album holding it adds one.
			int count = mResCount.get(download.mRid) + 1;
			mResCount.put(download.mRid, count);
		}
		// Only the newly added children are written, together with the album; the call runs even
		// when newDownloads is empty.
		DbManager.instance().insert(grandFather, newDownloads);

		if (newDownloads.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void deleteTask(int mPid, int rid) {
		CommonBean download = getTaskBean(rid);
		if (null == download) {
			return;
		}
		download.mPid = mPid;
		SparseIntArray delMap = new SparseIntArray();
		delMap.put(download.mRid, mPid);

		List<CommonBean> childs = mSetMap.get(mPid);
		// 子
		if (null != childs) {
			ListUtils.delete(childs, new IPredicate<CommonBean>() {
				@Override
				public boolean isOk(CommonBean item) {
					return item.mRid == rid;
				}
			});
			// 父
			if (childs.size() == 0) {
				mSetMap.remove(mPid);
				final CommonBean parentBean = mAlbumMap.get(mPid);
				delMap.put(mPid, parentBean.mPid);

				mAlbumMap.remove(parentBean.mRid);
				List<CommonBean> parents = mSetMap.get(parentBean.mPid);
				if (null != parents) {
					ListUtils.delete(parents, new IPredicate<CommonBean>() {
						@Override
						public boolean isOk(CommonBean item) {
							return item.mRid == parentBean.mRid;
						}
					});
				}
				mListener.onReport_AlbumChanged(mPid);
			}
		}

		if (delMap.size() > 0) {
			DbManager.instance().delete(delMap);
		}

		// ref is the count before this delete. A ref of 2 leaves 1 and keeps the task, while a ref
		// of 1 leaves 0 and removes it.
		int ref = mResCount.get(rid);
		mResCount.put(rid, ref - 1);
		if (ref <= 1) {
			mTaskMap.remove(download.mRid);
			IDownloadAgent child = getAgent(download);
			if (child != null) {
				child.deleteTask(download);
			}
		}
		// Frees the rid's running slot and starts the next waiting task, so deleting the running
		// task lets another one begin.
		taskTeminate(download);
		mListener.onReport_State(download, DownloadState.DELET);
		updateTaskCount();
	}

	@Override
	public void pauseTask(int mRid) {
		CommonBean download = getTaskBean(mRid);
		// Removed before the null and completed checks, so even an unknown or completed rid frees
		// its slot.
		_downloadingSet.remove(mRid);
		if (null == download
				|| download.mDownloadState == DownloadState.COMPELETED) {
			return;
		}
		download.mDownloadState = DownloadState.PAUSE;
		innerPause(download);
		startDownload();
	}

	@Override
	public void startTask(int mRid) {
		CommonBean download = getTaskBean(mRid);
		if (null == download) {
			return;
		}

		// 如果忙，转给准备状态，否则开始启动下载
		if (isBusy()) {
			download.mDownloadState = DownloadState.WAITING;
		} else {
			innerStartTask(download);
		}
	}

	@Override
	public void startAllTask(int mPid) {
		recoverAlbum(mPid);
		mListener.onReport_DataChanged(mPid);
	}

	@Override
	public void pauseAllTask(int mPid) {
		List<CommonBean> albums = mSetMap.get(mPid);
		if (null == albums) {
			return;
		}
		// Completed children keep their state. Every other child becomes PAUSE and loses its
		// running slot, so startDownload at the end can only pick a WAITING task from another
		// album.
		for (CommonBean download : albums) {
			if (download.mDownloadState == DownloadState.COMPELETED) {
				continue;
			}
			download.mDownloadState = DownloadState.PAUSE;
			_downloadingSet.remove(download.mRid);
			innerPause(download);
		}
		mListener.onReport_DataChanged(mPid);
		startDownload();
	}

	@Override
	public void deleteAllTask(int mPid) {
		final CommonBean album = mAlbumMap.get(mPid);
		// The empty default lets a missing album still be cleared from both maps and still report
		// AlbumChanged.
		List<CommonBean> albums = mSetMap.get(mPid, new ArrayList<CommonBean>());
		SparseIntArray delMap = new SparseIntArray();
		if (null != album) {
			delMap.put(album.mRid, album.mPid);
		}
		for (CommonBean download : albums) {
			// Same reference rule as deleteTask: the agent task and the mTaskMap entry go only
			// when this album held the last reference.
			int ref = mResCount.get(download.mRid);
			mResCount.put(download.mRid, ref - 1);
			if (ref <= 1) {
				mTaskMap.remove(download.mRid);
				IDownloadAgent child = getAgent(download);
				if (child != null) {
					child.deleteTask(download);
				}
			}
			delMap.put(download.mRid, mPid);

			// Each child leaves the running set, so the startDownload below can start a WAITING
			// task from another album.
			_downloadingSet.remove(download.mRid);
		}
		mAlbumMap.remove(mPid);
		mSetMap.remove(mPid);

		if (null != album) {
			List<CommonBean> parentAlbums = mSetMap.get(album.mPid);
			if (null != parentAlbums) {
				ListUtils.delete(parentAlbums, new IPredicate<CommonBean>() {
					@Override
					public boolean isOk(CommonBean item) {
						return item.mRid == album.mRid;
					}
				});
			}
		}
		mListener.onReport_AlbumChanged(mPid);
		if (delMap.size() > 0) {
			DbManager.instance().delete(delMap);
		}
		startDownload();
		updateTaskCount();
	}

	@Override
	public List<CommonBean> getAlbumTasks(int mPid) {
		// Returns the stored list itself, so changes made by the caller alter this manager's
		// state.
		return mSetMap.get(mPid);
	}

	@Override
	public SparseArray<CommonBean> getAllTask() {
		return mTaskMap;
	}

	/**
	 * Only Youku and Melnodex have an agent, and both use mDuoAgent. For other sources, start, pause
	 * and delete reach no agent.
	 */
	private IDownloadAgent getAgent(CommonBean download) {
		if (null == download) {
			return null;
		}
		switch (download.mResSrc) {
		case Youku:
		case Melnodex:
			return mDuoAgent;
		default:
			return null;
		}
	}

	private void innerPause(CommonBean download) {
		if (null == download) {
			return;
		}
		IDownloadAgent child = getAgent(download);
		if (child != null) {
			child.pauseTask(download);
		}
	}

	/**
	 * Enumeration action for recoverAlbum. flag starts as isBusy() when the action is built. If
	 * nothing runs, the first non-completed child becomes chosen and later ones become WAITING; if
	 * something runs, every non-completed child becomes WAITING. Completed children are left
	 * untouched, and work always returns null.
	 */
	private class RecoverTask implements IAction<CommonBean> {
		private boolean flag = isBusy();
		public CommonBean chosen = null;

		@Override
		public CommonBean work(CommonBean t, Object pms) {
			if (t.mDownloadState == DownloadState.COMPELETED) {
				return null;
			}
			if (!flag) {
				chosen = t;
				flag = true;
			} else {
				t.mDownloadState = DownloadState.WAITING;
			}
			return null;
		}
	}

	private void recoverAlbum(int mPid) {
		List<CommonBean> albums = mSetMap.get(mPid);
		if (null == albums) {
			return;
		}

		RecoverTask task = new RecoverTask();
		ListUtils.enumerator(albums, task, true);
		if (null != task.chosen) {
			// At most one child is started; the rest wait for startNext after it ends.
			innerStartTask(task.chosen);
		}
	}

	private CommonBean getTaskBean(int mRid) {
		return mTaskMap.get(mRid);
	}

	/**
	 * Prefers the next WAITING task in the same album as the task that ended, and falls back to
	 * scanning all albums through startDownload.
	 */
	private void startNext(CommonBean download) {
		if (isBusy()) {
			return;
		}
		CommonBean loader = getWaitloader(download.mPid);
		if (null != loader) {
			innerStartTask(loader);
			return;
		}
		startDownload();
	}

	private void startDownload() {
		if (isBusy()) {
			return;
		}
		// SparseArray keeps keys in ascending order, so the album with the lowest id that has a
		// WAITING task wins, and only its first WAITING task starts.
		for (int i = 0; i < mAlbumMap.size(); i++) {
			CommonBean album = mAlbumMap.valueAt(i);
			CommonBean loader = getWaitloader(album.mRid);
			if (null != loader) {
				innerStartTask(loader);
				break;
			}
		}
	}

	private void innerStartTask(CommonBean download) {
		if (null == download || null == _downloadingSet) {
			return;
		}
		AppLog.e("devuser", "realStart__" + download.mName);
		IDownloadAgent child = getAgent(download);
		// The rid enters the running set even when getAgent returns null, so isBusy becomes true
		// either way.
		if (!_downloadingSet.contains(download.mRid)) {
			_downloadingSet.add(download.mRid);
		}
		if (child != null) {
			child.startTask(download);
		}
	}

	/**
	 * Returns the first WAITING child in list order, skipping null entries, or null if the album
	 * has no children.
	 */
	private CommonBean getWaitloader(int mPid) {
		List<CommonBean> albumTasks = mSetMap.get(mPid);
		if (null == albumTasks) {
			return null;
		}
		for (CommonBean temp : albumTasks) {
			if (null != temp && temp.mDownloadState == DownloadState.WAITING) {
				return temp;
			}
		}
		return null;
	}

	private boolean isBusy() {
		return !_downloadingSet.isEmpty();
	}

	public static DownloadAgentImpl getIns() {
		if (mIns == null) {
			mIns = new DownloadAgentImpl();
			mIns.init();
		}
		return mIns;
	}

	private void init() {
		// The agent's listener must be set before updateFromDb hands it the loaded Melnodex tasks.
		mDuoAgent = new DuoDownloadAgent();
		mDuoAgent.setListener(mListener);

		// 初始化，重置所有的下载
		updateFromDb();
		// Emptied after loading so that no task counts as running at startup.
		_downloadingSet.clear();
	}

	/**
	 * Handles a failure reported while the network is down. Every WAITING, PREPARING or DOWNLODING
	 * task is set to FAILED, and the running set is emptied without starting anything. DataChanged
	 * is then sent with -100 in place of an album id.
	 */
	private void markTaskFailed(int bookId) {
		LAST_FAILD_BOOKID = bookId;
		CommonBean temp = null;
		for (int i = 0; i < mTaskMap.size(); i++) {
			temp = mTaskMap.valueAt(i);
			if (temp == null) {
				continue;
			}
			if (temp.mDownloadState == DownloadState.WAITING
					|| temp.mDownloadState == DownloadState.PREPARING
					|| temp.mDownloadState == DownloadState.DOWNLODING) {
				temp.mDownloadState = DownloadState.FAILED;
			}
		}
		_downloadingSet.clear();
		mListener.onReport_DataChanged(-100);
	}

	/**
	 * Rebuilds the maps from download_table rows. Leaf rows go into mTaskMap and add one to their
	 * rid's count, so a rid held under two albums counts 2; unfinished leaves are reset to PAUSE.
	 * Col rows go into mAlbumMap. Every row is appended to its parent's list in mSetMap, and only
	 * Melnodex leaves are passed to mDuoAgent.init.
	 */
	private void updateFromDb() {
		DbManager.instance().query("download_table",
				new IDataGet<List<CommonBean>>() {
					@Override
					public void complete(List<CommonBean> result) {
						CommonBean download = null;
						List<CommonBean> duoList = new ArrayList<CommonBean>();
						List<CommonBean> wocbn_list = new ArrayList<CommonBean>();
						for (int i = 0; i < result.size(); i++) {
							download = result.get(i);
							if (ResType.isLeafRes(download.mResType)) {
								if (download.mResSrc == SourceType.Youku) {
									wocbn_list.add(download);
								} else if (download.mResSrc == SourceType.Melnodex) {
									duoList.add(download);
								}
								if (download.mDownloadState != DownloadState.COMPELETED) {
									download.mDownloadState = DownloadState.PAUSE;
								}
								mTaskMap.append(download.mRid, download);
								int count = mResCount.get(download.mRid);
								count++;
								mResCount.put(download.mRid, count);
							}
							if (ResType.Col == download.mResType) {
								mAlbumMap.append(download.mRid, download);
							}
							List<CommonBean> childs = mSetMap
									.get(download.mPid);
							if (null == childs) {
								List<CommonBean> newChildren = new ArrayList<CommonBean>();
								newChildren.add(download);
								mSetMap.append(download.mPid, newChildren);
							} else {
								childs.add(download);
							}
						}
						mDuoAgent.init(duoList);
					}
					@Override
					public void onError(String errorInfo) {
					}
				});
	}

	/**
	 * COMPELETED and PAUSE free the slot and start the next task. FAILED does the same while the
	 * network is available; without a network, it marks every active task failed instead.
	 * DOWNLODING records the rid as running. Each non-null bean's state is then forwarded to
	 * observers synchronously.
	 */
	private void dealStateReport(CommonBean download, final DownloadState state) {
		switch (state) {
		case COMPELETED:
		case PAUSE:
			taskTeminate(download);
			break;
		case FAILED:
			if (NetworkStateUtil.isNetworkAvaliable()) {
				taskTeminate(download);
			} else {
				markTaskFailed(download.mPid);
			}
			break;
		case DOWNLODING:
			if (download != null) {
				if (!_downloadingSet.contains(download.mRid)) {
					_downloadingSet.add(download.mRid);
				}
			}
			break;
		default:
			break;
		}
		if (null != download) {
			final CommonBean bl = download;
			MessageManager.getIns().syncNotify(MessageID.OBSERVER_DOWNLOAD,
					new MessageManager.Caller<IDownloadObserver>() {
						@Override
						public void call() {
							ob.onReport_State(bl, state);
						}
					});
		}
	}

	/**
	 * total equals mTaskMap.size(), and unFinish counts tasks not COMPELETED. Example: 5 tasks
	 * with 2 completed gives (5, 3), which is reported only if it differs from the last pair sent.
	 */
	public void updateTaskCount() {

		int total = 0;
		int unFinish = 0;
		for (int i = 0; i < mTaskMap.size(); i++) {
			total++;

			CommonBean item = mTaskMap.valueAt(i);
			if (item.mDownloadState != DownloadState.COMPELETED) {
				unFinish++;
			}
		}

		if (mLastTaskCount != mTaskMap.size()
				|| mLastUnfinishTaskCount != unFinish) {
			mLastTaskCount = mTaskMap.size();
			mLastUnfinishTaskCount = unFinish;
			mListener.onReport_TaskCountChanged(total, unFinish);
		}
	}

	/**
	 * A null bean clears the whole running set and rescans every album instead of only the
	 * finished task's album.
	 */
	private void taskTeminate(CommonBean download) {
		if (null != download) {
			_downloadingSet.remove(download.mRid);
			startNext(download);
		} else {
			_downloadingSet.clear();
			startDownload();
		}
		updateTaskCount();
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public CommonBean getDownload(int mRid) {
		return mTaskMap.get(mRid);
	}

	@Override
	public boolean isDownloaded(int mRid) {
		CommonBean download = getDownload(mRid);
		return download != null
				&& download.mDownloadState == DownloadState.COMPELETED;
	}

	/**
	 * Asks the agent whether the task can play. When the answer is no, including for a source with
	 * no agent, the bean becomes FAILED and observers get an asynchronous FAILED report.
	 */
	@Override
	public boolean isReadyToPlay(int mRid) {
		CommonBean download = getTaskBean(mRid);
		if (null == download) {
			return false;
		}
		boolean ret = false;
		IDownloadAgent channel = getAgent(download);
		if (channel != null) {
			ret = channel.isReadyToPlay(download);
		}
		if (!ret) {
			markFailed(download);
		}
		return ret;

	}

	/**
	 * Needs both agent readiness and an existing file at mFilePath. Unlike isReadyToPlay, a
	 * negative answer does not mark the task failed.
	 */
	@Override
	public Uri getLocalUri(int mRid) {
		CommonBean download = getTaskBean(mRid);
		if (null == download) {
			return null;
		}
		boolean ret = false;
		Uri uri = null;
		IDownloadAgent channel = getAgent(download);
		if (channel != null) {
			ret = channel.isReadyToPlay(download);
		}
		if (ret && !StringUtil.isNullOrEmpty(download.mFilePath)) {
			File file = new File(download.mFilePath);
			if (file.exists()) {
				uri = Uri.fromFile(file);
			}
		}
		return uri;
	}

	private void markFailed(CommonBean download) {
		download.mDownloadState = DownloadState.FAILED;
		final CommonBean bl = download;
		MessageManager.getIns().asyncNotify(MessageID.OBSERVER_DOWNLOAD,
				new MessageManager.Caller<IDownloadObserver>() {
					@Override
					public void call() {
						ob.onReport_State(bl, DownloadState.FAILED);
					}
				});
	}
}

/*
 * Keeps one process-wide registry of download records, saved under the key "downinfo" through
 * DownInfoStore and rebuilt from it when the singleton is constructed. Each record is an
 * InnerDownInfo held in three collections at once: the saved list, the public DownInfo list and a
 * map keyed by vid. Adding and deleting update all three and then save. Each unfinished record
 * owns a DownTask whose callbacks go to one shared DownTaskListener, which passes them on by vid
 * to the client's DownLoaderListener.
 */
package com.youku.cloud.download;

import android.text.TextUtils;
import android.util.Log;

import com.youku.cloud.utils.AppContextHolder;
import com.youku.cloud.utils.ValidateUtil;
import com.youku.download.DownInfo;
import com.youku.download.DownInfoStore;
import com.youku.download.DownLoadBase;
import com.youku.download.DownLoaderListener;
import com.youku.download.DownTask;
import com.youku.download.DownTaskListener;
import com.youku.download.InnerDownInfo;
import com.youku.download.InnerDownItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DownLoadManager extends DownLoadBase {
	/**
	 * Built eagerly when the class loads, so the constructor's restore runs then; if no
	 * application context exists at that moment, the empty field initializers stay in use.
	 */
	private static DownLoadManager instance = new DownLoadManager();
	DownLoaderListener downLoaderListener;
	private String saveAbsolutePath;

	/**
	 * Read in onPrepare: when true a prepared task starts at once, otherwise it stays stopped and
	 * its record is marked STOP_DOWNLOAD.
	 */
	boolean startWhenPrepared = true;
	/**
	 * Only this list is written to storage; downInfos and downInfoMap point to the same record
	 * objects for lookup and for callers.
	 */
	private List<InnerDownInfo> innerDownInfos = new ArrayList<InnerDownInfo>();

	private List<DownInfo> downInfos = new ArrayList<DownInfo>();
	private HashMap<String, InnerDownInfo> downInfoMap = new HashMap<String, InnerDownInfo>();
	/**
	 * Each callback dereferences downLoaderListener, so setDownLoaderListener must be called
	 * before any task reports events.
	 */
	private DownTaskListener taskListener = new DownTaskListener() {

		@Override
		public void onPrepare(DownTask downloadtask) {
			if(startWhenPrepared){
				downloadtask.start();
			}else{
				downloadtask.setStopped(true);
				if(ValidateUtil.isValid(downloadtask)){
					// Looks the record up by the task's vid so that the stored record, not just
					// the task, shows the stopped state.
					DownInfo downInfo = downInfoMap.get(downloadtask.getVid());
					if(ValidateUtil.isValid(downInfo)){
						downInfo.setIsstopstatus(DownTask.STOP_DOWNLOAD);
					}
				}
			}
		}

		@Override
		public void onStart(DownTask task) {
			downLoaderListener.onWaiting(task.getVid());
		}

		@Override
		public void onM3u8DownFail(DownTask task, int error) {
			downLoaderListener.onM3u8DownFail(task.getVid(), error);
		}

		@Override
		public void onM3u8DownSuccess(DownTask task) {
			downLoaderListener.onM3u8DownSuccess(task.getVid());
		}

		@Override
		public void onSpeed(DownTask task, int speed) {
			downLoaderListener.onSpeed(task.getVid(), speed);
		}

		@Override
		public void onDownloadTs(DownTask task, Long freeSpace, Locale loca,
				int percentNum, long hasDownByte, long totalSize) {
			downLoaderListener.onDownloadTs(task.getVid(), freeSpace, loca,
					percentNum, hasDownByte, totalSize);
		}

		@Override
		public void onSuccess(DownTask task) {
			downLoaderListener.onSuccess(task.getVid());
			// Completion is the only callback here that saves the whole list; the others only
			// relay the event.
			saveDownInfos();
		}

		@Override
		public void onPause(DownTask task) {
			downLoaderListener.onPause(task.getVid());
		}

		@Override
		public void onFail(DownTask task, int error) {
			downLoaderListener.onFail(task.getVid(), error);
		}
	};

	private DownLoadManager() {
		this.restoreDownInfos();
	}

	public static DownLoadManager getInstance() {
		return instance;
	}

	/**
	 * 添加新的下载任务
	 */
	@Override
	public boolean addNewTask(String vid, String pwd, String name, int videoQuality) {

		// A vid that is already registered is rejected, so a second add returns false and creates
		// no second task.
		DownInfo downInfo = getDownInfoByVid(vid);
		if (!ValidateUtil.isValid(downInfo)) {
			DownTask task = new DownTask();
			InnerDownInfo item = new InnerDownInfo();
			item.setVid(vid);
			item.setPassword(pwd);
			item.setVideoQuality(videoQuality);
			item.setName(name);
			// Files go in a folder named by vid under the save root, e.g. root ".../files/cloud/"
			// and vid "abc" give ".../files/cloud/abc/" and ".../files/cloud/abc/play.m3u8".
			item.setFileAbsPath(this.getSaveAbsolutePath() + vid + File.separator);
			item.setM3u8Path(this.getSaveAbsolutePath() + vid + File.separator + "play.m3u8");
			item.setDone(false);
			item.setDownLoadTask(task);

			task.setInnerDownInfo(item);
			task.prepare();
			task.setTaskListener(taskListener);
			// Registers the record in all three collections, then saves at once, so the new record
			// is stored even if the app stops before it finishes.
			innerDownInfos.add(item);
			downInfoMap.put(vid, item);
			downInfos.add(item);
			saveDownInfos();
			return true;
		}
		return false;
	}

	/**
	 * 开始下载
	 */
	@Override
	public boolean startDownLoad(String vid) {
		DownInfo downInfo = getDownInfoByVid(vid);
		if (ValidateUtil.isValid(downInfo)) {
			DownTask task = downInfo.getDownLoadTask();
			// Acts only on a stopped task with no start, stop or retry already in progress; the
			// operating flag set here blocks such calls until it is reset.
			if (ValidateUtil.isValid(task) && task.isStopped() && !downInfo.isOperating()) {
				downInfo.setOperating(true);
				task.start();
				return true;
			}
		}
		return false;
	}

	/**
	 * 停止下载
	 */
	@Override
	public boolean stopDownLoad(String vid) {
		DownInfo downInfo = getDownInfoByVid(vid);
		if (ValidateUtil.isValid(downInfo)) {
			DownTask task = downInfo.getDownLoadTask();
			// Mirror of startDownLoad: needs a running task and no operation in progress.
			if (ValidateUtil.isValid(task) && !task.isStopped() && !downInfo.isOperating()) {
				downInfo.setOperating(true);
				task.stop();
				return true;
			}
		}
		return false;
	}

	/**
	 * 重新开始下载
	 */
	@Override
	public boolean retryDownLoad(String vid) {
		DownInfo downInfo = getDownInfoByVid(vid);
		if (ValidateUtil.isValid(downInfo)) {
			DownTask task = downInfo.getDownLoadTask();
			// Besides being stopped and idle, the task must also report canRetry.
			if (ValidateUtil.isValid(task) && task.isStopped() && task.canRetry() && !downInfo.isOperating()) {
				downInfo.setOperating(true);
				task.retry();
				return true;
			}
		}
		return false;
	}

	/**
	 * 删除指定下载并删除文件夹
	 */
	@Override
	public boolean deleteDownLoad(String vid) {
		DownInfo downInfo = getDownInfoByVid(vid);
		InnerDownInfo item = getInnerDownInfo(vid);
		if (ValidateUtil.isValid(downInfo)) {
			DownTask task = downInfo.getDownLoadTask();
			// A running task that can retry is stopped before its folder is removed.
			if (ValidateUtil.isValid(task) && !task.isStopped() && task.canRetry()) {
				task.stop();
			}
			
			// Adds up the sizes of item files still on disk; items with no file name or no file
			// add nothing, so files of 300 and 200 bytes give 500.
			long hasDownByte;
			if(ValidateUtil.isValid(item.getDownLoadItems())){
				hasDownByte = 0;
				for (InnerDownItem downItem : item.getDownLoadItems()) {
					if(ValidateUtil.isValid(downItem.getFileName())){
						File file = new File(downItem.getFileName());
						if(file.exists()){
							hasDownByte = hasDownByte + file.length();
						}
					}
				}
			}else{
				hasDownByte = 0;
			}
			
			// The stored byte count only grows: 500 replaces 400 but not 600.
			if(hasDownByte > item.getHasdownByte()){
				item.setHasdownByte(hasDownByte);
			}

			// Errors while deleting are swallowed so the record is still unregistered, saved and
			// reported through onDelete.
			try {
				deleteRecursively(new File(downInfo.getFileAbsPath()));
			} catch (Exception e) {
			}
			downInfoMap.remove(vid);
			downInfos.remove(downInfo);
			innerDownInfos.remove(item);
			saveDownInfos();
			this.downLoaderListener.onDelete(vid);
			return true;
		}
		return false;
	}

	/**
	 * 获取下载文件绝对路径
	 */
	@Override
	public String getSaveAbsolutePath() {
		// The default root is created on first use: the app files directory plus "cloud" with a
		// trailing separator.
		if (TextUtils.isEmpty(saveAbsolutePath)) {
			saveAbsolutePath = AppContextHolder.getContext().getFilesDir().getAbsolutePath() + File.separator + "cloud" + File.separator;
			File foldPath = new File(saveAbsolutePath);
			if (!foldPath.exists()) {
				foldPath.mkdirs();
			}
		}
		return saveAbsolutePath;
	}

	@Override
	public void setSaveAbsolutePath(String saveAbsolutePath) {
		// Stored as given; since record paths append vid directly, the value should end with a
		// separator, and existing records keep the paths fixed when they were added.
		this.saveAbsolutePath = saveAbsolutePath;
		File foldPath = new File(this.saveAbsolutePath);
		if (!foldPath.exists()) {
			foldPath.mkdirs();
		}
	}

	@Override
	public List<DownInfo> getDownInfos() {
		// Returns the live list itself, so changes made by a caller change the manager's list.
		return this.downInfos;
	}

	@Override
	public DownInfo getDownInfoByVid(String mVid) {
		return downInfoMap.containsKey(mVid) ? downInfoMap.get(mVid) : null;
	}

	@Override
	public void setDownLoaderListener(DownLoaderListener downLoaderListener) {
		this.downLoaderListener = downLoaderListener;
	}

	@Override
	public void setStartWhenPrepared(boolean startWhenPrepared) {
		this.startWhenPrepared = startWhenPrepared;
	}

	// -------------------private-----------------------

	/**
	 * 默认从持久化存储获取缓存信息
	 */
	@SuppressWarnings("unchecked")
	private boolean restoreDownInfos() {
		if (AppContextHolder.getContext() != null) {
			// The loaded object is cast without a check; a null result becomes an empty list.
			innerDownInfos = (List<InnerDownInfo>) DownInfoStore.load("downinfo", AppContextHolder.getContext());
			if (innerDownInfos == null) {
				innerDownInfos = new ArrayList<InnerDownInfo>();
			}
			downInfos = new ArrayList<DownInfo>();
			downInfoMap = new HashMap<String, InnerDownInfo>();

			for (InnerDownInfo o : innerDownInfos) {

				// Unfinished records get a new stopped task wired to the shared listener, waiting
				// for startDownLoad or retryDownLoad; finished records get no new task.
				if (!o.isDone()) {
					o.setIsstop(true);
					DownTask task = new DownTask();
					task.setInnerDownInfo(o);
					task.setTaskListener(taskListener);
					o.setDownLoadTask(task);
				}

				downInfos.add(o);
				downInfoMap.put(o.getVid(), o);
			}
			return true;
		}
		// Without a context nothing is restored and the empty collections from the field
		// initializers stay in use.
		Log.e("严重错误", "需要PlayerApplication.init()");
		return false;
	}

	final void saveDownInfos() {
		// Without a context the save is skipped without any message.
		if (AppContextHolder.getContext() != null) {
			DownInfoStore.save(innerDownInfos, "downinfo", AppContextHolder.getContext());
		}
	}

	/**
	 * Depth first: children go before their directory, because File.delete fails on a non-empty
	 * directory; a path that is neither file nor directory is ignored.
	 */
	private void deleteRecursively(File f) {
		// 是个文件
		if (f.isFile()) {
			f.delete();
		} else if (f.isDirectory()) {
			File[] listFiles = f.listFiles();
			if (listFiles == null || listFiles.length == 0) {
				f.delete();
			} else {
				for (File file : listFiles) {
					deleteRecursively(file);
				}
				f.delete();
			}
		}
	}

	/**
	 * 这个只能在内部用
	 */
	private InnerDownInfo getInnerDownInfo(String vid) {
		// Same lookup as getDownInfoByVid but typed as InnerDownInfo, so the download items can be
		// read.
		return downInfoMap.containsKey(vid) ? downInfoMap.get(vid) : null;
	}
}

/*
 * Keeps one Downloader per resource id and relays what those downloaders report to a single
 * observer. Every Downloader gets the shared handler, and DownloadHandler turns the messages they
 * post into observer callbacks, choosing the callback by the DownloadEvent ordinal in msg.what.
 * Tasks are created lazily by init, addDownload or startTask. deleteTask stops a task, drops it
 * from the map and deletes its files. The observer is called without a null check, so setListener
 * must run before any downloader posts an event.
 */
package com.melnodex.child.story4tv.download.agent;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.melnodex.base.io.FileUtils;
import com.melnodex.child.story4tv.base.observer.IDownloadObserver;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.download.DownloadEvent;
import com.melnodex.child.story4tv.download.DownloadManager;
import com.melnodex.child.story4tv.download.DownloadState;
import com.melnodex.child.story4tv.download.Downloader;
import com.melnodex.child.story4tv.download.IDownloadAgent;

import java.util.List;

public class DuoDownloadAgent implements IDownloadAgent {
	private static final String TAG = "DuoDownloadAgent";
	private IDownloadObserver mListener = null;
	/**
	 * Keyed by CommonBean.mRid, so a later put with the same id replaces the earlier Downloader.
	 */
	private SparseArray<Downloader> mTaskArray = new SparseArray<>();
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this agent, so
	 * callbacks run on that thread.
	 */
	private Handler downloadHandler = new DownloadHandler();


	/**
	 * Entries whose ids are already present are overwritten by fresh Downloaders.
	 */
	public void init(List<CommonBean> dataList) {
		for (final CommonBean bean : dataList) {
			mTaskArray.put(bean.mRid,new Downloader(bean, downloadHandler));
		}
	}

	public void setListener(IDownloadObserver observer) {
		mListener = observer;
	}

	private class DownloadHandler extends Handler {
		@Override
		@SuppressWarnings("ConstantConditions")
		public void handleMessage(Message msg) {
			CommonBean ad = (CommonBean) msg.obj;
			// Messages that carry no bean are dropped.
			if (ad == null) {
				return;
			}
			// msg.what must be a valid DownloadEvent ordinal; any other value throws
			// ArrayIndexOutOfBoundsException.
			DownloadEvent event = DownloadEvent.values()[msg.what];
			switch (event) {
				case STATE_CHANGED:
					// arg1 carries the state in encoded form, which DownloadState.parse decodes.
					mListener.onReport_State(ad, DownloadState.parse(msg.arg1));
					break;
				case ERROR:
                    mListener.onReport_State(ad, DownloadState.FAILED);
					break;
				case PROGRESS_REPORT:
					// Progress and size come from fields on the bean, not from the message
					// arguments.
					mListener.onReport_Progress(ad, ad.mDlProgress);
					break;
				case FILELENGTH_REPORT:
					mListener.onReport_FileLength(ad, ad.mFileSize);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public boolean isExist(CommonBean data) {

        // Only tests whether a Downloader is registered for the id, not whether any file exists.
        if( data == null ){
        	return false;
        }

        if(mTaskArray.get(data.mRid) == null ){
        	return false;
        }

        return true;
	}

	@Override
	public void addDownload(CommonBean data) {
		if (!isExist(data)) {
			mTaskArray.put(data.mRid,new Downloader(data, downloadHandler));
		}
	}

	@Override
	public void addDownloads(List<CommonBean> data) {

	}

	@Override
	public void startTask(final CommonBean data) {
		// Registers the bean first, so a task that was never added can still be started.
		if (!isExist(data)) {
			mTaskArray.put(data.mRid,new Downloader(data, downloadHandler));
		}
		final Downloader loader = mTaskArray.get(data.mRid);
		if (loader == null) {
			return;
		}
		// A completed bean is not restarted; the Downloader's current state is reported from a new
		// thread, off the handler's thread.
		if (data.mDownloadState == DownloadState.COMPELETED) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mListener.onReport_State(data, loader.getState());
				}
			}).start();

		} else {
			loader.start();
		}
	}

	@Override
	public boolean isReadyToPlay(CommonBean bean) {
		return true;
	}

	@Override
	public void deleteTask(CommonBean data) {
		Downloader loader = mTaskArray.get(data.mRid);
		// An unknown id leaves everything untouched, including files on disk.
		if (loader == null)
			return;
		// The task is stopped before its map entry and its cache and final files are removed.
		loader.stop();
		mTaskArray.remove(data.mRid);
		CommonBean d = loader.getBean();
		if( d != null ){
			FileUtils.deleteFile(d.mCachePath);
			FileUtils.deleteFile(d.mFilePath);
		}
		FileUtils.deleteEmptyDir(DownloadManager.getDownloadFileDir(d));
	}


	@Override
	public void deleteAllTask(CommonBean data) {

	}

	@Override
	public void pauseTask(CommonBean data) {
		Downloader loader = mTaskArray.get(data.mRid);
		// Completed tasks are left as they are.
		if (loader != null && loader.getState() != DownloadState.COMPELETED) {
			loader.pause(false);
		}
	}

	@Override
	public void pauseAllTask(CommonBean bean) {

	}

	@Override
	public void startAllTask(CommonBean bean) {

	}

}

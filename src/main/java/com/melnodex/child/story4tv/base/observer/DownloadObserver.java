/*
 * Gives empty bodies to the six IDownloadObserver callbacks it overrides, so a subclass can
 * override only the reports it needs and ignore the others.
 */
package com.melnodex.child.story4tv.base.observer;

import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.download.DownloadState;

public class DownloadObserver implements IDownloadObserver {

	@Override
	public void onReport_State(CommonBean bean, DownloadState state) {
	}

	@Override
	public void onReport_Progress(CommonBean bean, int progress) {
	}

	@Override
	public void onReport_FileLength(CommonBean bean, long fileLength) {
	}

	@Override
	public void onReport_DataChanged(int mPid) {
	}

	@Override
	public void onReport_AlbumChanged(int albumId) {
	}

	@Override
	public void onReport_TaskCountChanged(int total, int unFinish) {
	}

}

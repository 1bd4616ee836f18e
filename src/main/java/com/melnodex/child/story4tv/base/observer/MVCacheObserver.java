/*
 * Gives empty bodies to the ten IMVCacheObserver callbacks it overrides, so a subclass can
 * override only the callbacks it needs and ignore the others.
 */
package com.melnodex.child.story4tv.base.observer;

import android.net.Uri;

public class MVCacheObserver implements IMVCacheObserver {

	@Override
	public void onGetMVPlayerUrl(Uri arg) {
	}

	@Override
	public void onGetMVPlayerUrlFailed(int reason) {
	}

	@Override
	public void onOldCacheLoaded(long arg) {
	}

	@Override
	public void onDownCacheFileFailed(int reason) {
	}

	@Override
	public void onDownCacheFileStart() {
	}

	@Override
	public void onDownCacheFileSuccess(String mName) {
	}

	@Override
	public void onDownCacheFileProcess(int percent) {
	}

	@Override
	public void onGetMVPlayerCacheFile(Uri arg, boolean iscache) {
	}

	@Override
	public void onGetMVPlayerDownedFile(Uri arg) {
	}

	@Override
	public void onWoProxyChanged(boolean isStart) {
	}

}

/*
 * Callback contract for MV playback sources and cache downloads: player URIs or a failure id, the
 * length of loaded old cache, and the start, progress, failure code and success URI of a cache
 * file download.
 */
package com.melnodex.child.story4tv.base.observer;

import android.net.Uri;

import com.melnodex.child.story4tv.base.messagemgr.IObserverBase;

public interface IMVCacheObserver extends IObserverBase {
    public void onGetMVPlayerUrl(Uri uri);

    public void onGetMVPlayerUrlFailed(int nid);

    public void onGetMVPlayerDownedFile(Uri uri);

    public void onGetMVPlayerCacheFile(Uri uri, boolean localFile);

    public void onOldCacheLoaded(long allLen);

    public void onDownCacheFileStart();

    public void onDownCacheFileFailed(int ecode);

    public void onDownCacheFileProcess(int process);

    public void onDownCacheFileSuccess(String uri);

    public void onWoProxyChanged(boolean exists);
}

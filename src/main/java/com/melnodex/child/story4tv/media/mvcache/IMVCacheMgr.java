/*
 * Defines how a player finds where a video plays from (downloaded file, local cache or online
 * address), with results reported asynchronously, plus seek permission, cache teardown and cleanup
 * of old cache files.
 */
package com.melnodex.child.story4tv.media.mvcache;

import com.melnodex.child.story4tv.data.CommonBean;

public interface IMVCacheMgr {

    /**
     * Failure codes passed to onGetMVPlayerUrlFailed; the implementation here sends only
     * ERROR_URL_EMPTY and ERROR_NETWORK_ERROR.
     */
    public static final int ERROR_URL_EMPTY = 1;
    public static final int ERROR_LOCALURL_EMPTY = 2;
    public static final int ERROR_NETWORK_ERROR = 3;
    public static final int ERROR_FILEIO_ERROR = 4;

    /*
	 * 异步请求播放MV播放地址，支持本地缓存
	 *
	 * */
    public void asyncRequestMVPlayUrl(CommonBean mv, String mvQuality, boolean modeFlag);
    public boolean continueRequestMVPlayUrl(CommonBean mv, String mvQuality, boolean modeFlag, long playPostion);

    public String getCachedMvFile(CommonBean mv, String mvQuality);

    public void breakCacheFile();
    public boolean canDragProcess();

    public void closeCacheProxyWork();
    public void checkCacheFileIsValid(CommonBean mv,String mvQuality,boolean modeFlag);

    public void autoClearOldCacheFiles();
}

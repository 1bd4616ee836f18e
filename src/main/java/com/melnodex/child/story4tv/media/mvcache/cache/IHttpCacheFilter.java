/*
 * Contract for caching one media item's download on disk: choose the item, create or reload a
 * partial file, append chunks at offsets, then save it as partial or finished, and query the
 * cached file.
 */
package com.melnodex.child.story4tv.media.mvcache.cache;

import android.net.Uri;

import com.melnodex.child.story4tv.data.CommonBean;

import java.io.File;

public interface IHttpCacheFilter {
    /**
     * The two extensions mark a cache file's state in its name: finished files use this one,
     * partial files the one below.
     */
    public static final String EXT_FINISH = ".mp4";
    public static final String EXT_UNFINISH = ".cat";

    String get265Prefix();

    boolean hasUnFinishCacheFile(CommonBean mv);

    void createCacheFile(CommonBean mv, byte[] mvFirstDatas, long fileSize, long beginPos);

    void appendCacheToFile(CommonBean mv, byte[] remote_mvDatas, int bytes_read, long beginPos);

    void loadCacheFileToAppend(CommonBean mv, int range, long fileSize);

    void saveUnfinishCacheFile(CommonBean mv);

    void saveFinishCacheFile(CommonBean mv);

    File getOldCacheFile(CommonBean mv);

    Uri getFinishedCacheFile();

    Uri getUnfinishCacheFile();

    void setMvInfo(CommonBean mv, String quality, boolean is265);

    void breakCacheFile();

    void destoryFilter();

    void resetCacheFlag(boolean releaseMv);
}

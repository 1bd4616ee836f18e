/*
 * Contract for writing a media item into a local cache file. setMvInfo picks the item and quality.
 * createCacheFile and appendCacheToFile write byte ranges at given positions. The save, break and
 * reset methods then keep or drop the result.
 */
package com.melnodex.child.story4tv.media.mvcache;

import android.net.Uri;

import com.melnodex.child.story4tv.data.CommonBean;

import java.io.File;

public interface IHttpCacheFilter {
    /**
     * Unfinished and finished cache files are told apart only by these extensions;
     * MVCacheDownloadMgrImpl looks for finished files with the dat4 extension.
     */
    public static final String EXT_UNFINISH = ".cat";
    public static final String EXT_FINISH = ".dat4";

    public void setMvInfo(CommonBean mv, String quality);

    public Uri getFinishedCacheFile();

    public Uri getUnfinishCacheFile();

    public File getOldCacheFile(CommonBean mv);

    public boolean hasUnFinishCacheFile(CommonBean mv);

    public void saveFinishCacheFile(CommonBean mv);

    public void saveUnfinishCacheFile(CommonBean mv);

    public String saveCacheFileToMvDownDir();

    public void breakCacheFile();

    public void resetCacheFlag(boolean savefileOnly);

    public void destoryFilter();

    public void loadCacheFileToAppend(CommonBean mv, int writePosition,
                                      long oldCacheSize);

    public void appendCacheToFile(CommonBean mv, byte[] data, int offset,
                                  long writePostion);

    public void createCacheFile(CommonBean mv, byte[] data, long offset,
                                long writePosition);

}

package com.melnodex.child.story4tv.download;

import com.melnodex.base.io.FileUtils;
import com.melnodex.child.story4tv.base.io.DirMgr;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.mgr.DownloadMgr;

public class DownloadManager {
    private static String TAG = "DownloadManager";
    private static DownloadManager mIns;

    /**
     * Creates the single shared instance lazily on first call.
     */
    public static DownloadManager getIns() {
        if (mIns == null) {
            mIns = new DownloadManager();
        }
        return mIns;
    }

    public void onDestroy() {


    }

    /**
     * Finished file, named "<rid>-<size>.dat4" in the download directory, the name
     * MVCacheDownloadMgrImpl looks up for playback.
     */
    public static String getDownloadFilePath(CommonBean bean) {
        return DownloadMgr.getDownloadFilePath(getFileName(bean), "dat4");
    }

    /**
     * File written while downloading, next to the finished file; it is copied there when complete.
     * Creates the download directory, which a finished delete may have removed.
     */
    public static String getTmpPlayFilePath(CommonBean bean) {
        FileUtils.mkdir(getDownloadFileDir(bean));
        return DownloadMgr.getDownloadFilePath(getFileName(bean), "tmp");
    }

    public static String getDownloadFileDir(CommonBean bean) {
        return DirMgr.getDirectory(DirMgr.DIR_DOWNLOAD);
    }

    private static String getFileName(CommonBean bean) {
        return bean.mRid + "-" + bean.mFileSize;
    }

}

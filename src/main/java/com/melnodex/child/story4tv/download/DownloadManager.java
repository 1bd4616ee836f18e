package com.melnodex.child.story4tv.download;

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

}

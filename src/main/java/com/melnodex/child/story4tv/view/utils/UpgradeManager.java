/*
 * Offers an app upgrade when the configured online version is above the built-in 1460 and a
 * download URL is set. Confirming the dialog shows a progress dialog and starts a NET-pool job.
 * The job either reuses an APK already saved under the version-named file or downloads one into
 * DirMgr directory 2. Download callbacks post messages to a main-looper handler, which updates the
 * progress text. On success it installs the APK, and on success or failure it closes the dialog
 * and drops the handler. mMainHandler is read by the worker thread and cleared on the main thread.
 */
package com.melnodex.child.story4tv.view.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.melnodex.child.story4tv.base.io.DirMgr;
import com.melnodex.child.story4tv.data.DuoConfig;
import com.melnodex.child.story4tv.view.widget.DuoTvDialog;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.core.utils.StringUtil;
import com.melnodex.ui.utils.StateListDrawableFactory;
import com.melnodex.ui.widget.duodialog.DuoDlgBtnConfig;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 应用更新管理类，此类用于检测更新以及下载更新包
 */
public class UpgradeManager {
    /**
     * Download directory; getApkAbsolutePath joins it to the file name by plain concatenation,
     * with no separator added.
     */
    private final String DOWN_PATH = DirMgr.getDirectory(2);
    /**
     * Message what codes posted from the download job to UpgradeHandler.
     */
    static final int DOWN_APK_SUCCESS = 1;
    static final int DOWN_APK_FAIL = 2;
    static final int DOWN_APK_PROGRESS = 3;

    private ProgressDialog mProgressDialog;

    private Handler mMainHandler;
    private Activity mActivity;

    private String downUrl;
    /**
     * Version from the update config; it is compared with 1460 and also embedded in the APK file
     * name.
     */
    private int newVersion;

    public UpgradeManager(Activity context) {
        mActivity = context;

        init();
    }

    /**
     * Public so a caller can re-read the URL and version from DuoConfig.UPDATE before calling
     * checkUpgrade again.
     */
    public void init() {
        this.downUrl = DuoConfig.UPDATE.apkUrl;
        this.newVersion = DuoConfig.UPDATE.onlineVer;
    }

    /**
     * Example: onlineVer 1470 with a non-empty apkUrl shows the dialog; 1460 or lower, or an empty
     * URL, does nothing.
     */
    public void checkUpgrade() {

        // 1460: 当前安装版本号
        if (1460 < newVersion && !StringUtil.isNullOrEmpty(downUrl)) {
            showUpgradeDialog();
        }
    }

    private void showUpgradeDialog() {
        // Skips the dialog when there is no live activity to attach it to.
        if (mActivity == null || mActivity.isFinishing())
            return;
        // Only the first button starts the download; the second has no listener, so DuoTvDialog
        // just closes the dialog.
        DuoTvDialog.Ins.showDlg(mActivity, "升级提示", "检测到新的版本，新版本更加好用哦，快点下载试用吧", new DuoDlgBtnConfig("立即升级", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgressDialog();
                        starDownload();
                    }
                }, StateListDrawableFactory.getStateListDrawable(mActivity, "bg_btn_ok")),
                new DuoDlgBtnConfig("暂不升级", null, StateListDrawableFactory.getStateListDrawable(mActivity, "bg_btn_cancel")));
    }

    /**
     * 开始线程后台执行更新
     */
    private void starDownload() {
        // A fresh handler is made for each download and bound to the main looper; it is released
        // after the success or failure message.
        createHandler();

        DuoThreadPool.runThread(DuoThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                String savePath = getApkAbsolutePath();
                File file = new File(savePath);
                // An APK already present for this version counts as downloaded and goes straight
                // to install.
                if (file.exists()) {
                    // mMainHandler can be null here if an earlier success or failure has already
                    // released it.
                    if (mMainHandler != null)
                        mMainHandler.sendEmptyMessage(DOWN_APK_SUCCESS);
                    return;
                }
                String fileName = getFileName();
                DownloadUtil.get().download(downUrl, fileName, ".apk", DOWN_PATH, new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess() {
                        if (mMainHandler != null) {
                            mMainHandler.sendEmptyMessage(DOWN_APK_SUCCESS);
                        }
                    }

                    @Override
                    public void onDownloading(int progress) {
                        if (mMainHandler != null) {
                            // obtainMessage normally returns a pooled message; the fallback and
                            // the what assignment keep the message correct either way, and obj
                            // carries the percent as an Integer.
                            Message msg = mMainHandler.obtainMessage(DOWN_APK_PROGRESS);
                            if (msg == null) {
                                msg = new Message();
                            }
                            msg.what = DOWN_APK_PROGRESS;
                            msg.obj = progress;
                            mMainHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onDownloadFailed() {
                        if (mMainHandler != null) {
                            mMainHandler.sendEmptyMessage(DOWN_APK_FAIL);
                        }
                    }
                });
            }
        });
    }

    /**
     * Clears queued messages, so progress updates still pending behind a final message are
     * dropped.
     */
    private void releaseHandler() {
        mMainHandler.removeCallbacksAndMessages(null);
        mMainHandler = null;
    }

    private void createHandler() {
        mMainHandler = new UpgradeHandler(this);
    }

    /**
     * Holds the manager weakly so queued messages do not keep it or its activity alive; messages
     * that arrive after it is collected are ignored.
     */
    private static class UpgradeHandler extends Handler {
        private WeakReference<UpgradeManager> mManager;

        UpgradeHandler(UpgradeManager manager) {
            super(Looper.getMainLooper());
            mManager = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_APK_SUCCESS: {
                    UpgradeManager manager = mManager.get();
                    if (manager != null) {
                        // Install is started before the dialog is closed and the handler released.
                        manager.installApk();
                        manager.hideProgressDialog();
                        manager.releaseHandler();
                    }
                }
                break;
                case DOWN_APK_FAIL: {
                    UpgradeManager manager = mManager.get();
                    if (manager != null) {
                        manager.hideProgressDialog();
                        manager.releaseHandler();
                    }
                }
                break;
                case DOWN_APK_PROGRESS: {
                    // Unboxes the Integer percent placed in obj by onDownloading.
                    int rate = (int) msg.obj;
                    UpgradeManager manager = mManager.get();
                    if (manager != null) {
                        manager.updateProgress(rate);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Example: newVersion 1470 gives ergeduoduohd1470, so each version has its own cached file.
     */
    private String getFileName() {
        return "ergeduoduohd" + "" + newVersion;
    }

    private String getApkAbsolutePath() {
        return DOWN_PATH + getFileName() + ".apk";
    }

    private void installApk() {
        String filePath = getApkAbsolutePath();
        CommonUtil.installPackage(filePath);
    }

    private void showProgressDialog() {
        if (mActivity == null || mActivity.isFinishing())
            return;
        if (mProgressDialog == null) {
            // Built once and reused; it cannot be dismissed by back or an outside touch, so only
            // the download result closes it.
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMessage("正在下载安装包，请稍后...");
            mProgressDialog.setMax(100);
        }
        mProgressDialog.show();
    }

    /**
     * Re-shows the dialog if hidden and writes the percent into the message, e.g. prog 42 gives
     * 正在下载安装包，请稍后 42%.
     */
    private void updateProgress(int prog) {
        if (mActivity == null || mActivity.isFinishing())
            return;
        if (null != mProgressDialog) {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
            mProgressDialog.setMessage("正在下载安装包，请稍后 " + prog + "%");
        }
    }

    /**
     * Cancels and drops the dialog so the next download builds a new one.
     */
    private void hideProgressDialog() {
        if (mActivity == null || mActivity.isFinishing())
            return;
        if (null != mProgressDialog) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
            mProgressDialog = null;
        }
    }
}

package com.melnodex.child.story4tv.base.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import com.melnodex.base.DuoApp;
import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.App;

/**
 * 退出应用：关闭所有 Activity，断开投屏服务，结束进程。重复调用无害。
 */
public class AppExitUtil {
    private static final String TAG = "AppExitUtil";
    private static AppExitUtil sIns;
    private final Context mContext;

    private AppExitUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AppExitUtil instance(Context context) {
        if (sIns == null) {
            sIns = new AppExitUtil(context);
        }
        return sIns;
    }

    public void exit() {
        App.Exit();
        AppLog.i(TAG, "exit " + mContext.getPackageName());
        for (Activity a : DuoApp.getActivities()) {
            a.finish();
        }
        try {
            // throws when the UPnP service is not bound (privacy not agreed yet, or already closed)
            App.getContext().closeMDR();
        } catch (Exception e) {
            AppLog.e(TAG, e);
        }
        Process.killProcess(Process.myPid());
    }
}

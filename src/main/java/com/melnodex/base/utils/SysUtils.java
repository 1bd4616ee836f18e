/*
 * Static wrappers over Android system actions: opening a URL, the app market, another app, the
 * package installer or developer settings, showing or hiding the soft keyboard, and reading the
 * always-finish-activities setting. Six of the nine methods catch their own exceptions. Of these,
 * openBrowser, openApp and toDevelopSetting then do nothing, so callers cannot tell whether
 * anything opened, while openMarket shows a toast instead.
 */
package com.melnodex.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.melnodex.base.DuoApp;
import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.view.provider.HotFileProvider;
import com.melnodex.core.utils.StringUtil;

import java.io.File;

/**
 * @描述： 系统相关接口
 */

public class SysUtils {

    private static final String TAG = "SysUtils";

    /**
     * 以android.intent.action.VIEW意图打开连接
     */
    public static void openBrowser(Activity dlg, String url) {
        // A null Activity or a null or empty URL does nothing. Any failure in parsing or starting
        // the view intent, such as no app handling the scheme, is swallowed.
        if (dlg == null || StringUtil.isNullOrEmpty(url))
            return;
        try {
            Uri uri = Uri.parse(url);
            dlg.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Throwable e) {
        }
    }

    // 隐藏软键盘
    public static void hideSoftInputFromWindow(FragmentActivity activity, View focusView) {
        InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // 显示软键盘
    public static void showSoftInputFromWindow(FragmentActivity activity, View focusView) {
        InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // focusView is not used here: toggleSoftInput acts on whichever window has focus and flips
        // the keyboard's current state.
        im.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void openMarket(Activity activity) {
        try {
            // Whatever store app is installed resolves the market: scheme. With none installed,
            // startActivity throws ActivityNotFoundException, which the catch turns into a toast.
            String mUrl = "market://details?id=" + activity.getPackageName();
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(mUrl));
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast("未找到相关手机应用市场");
        }
    }

    public static void openApp(Context cxt, String packagename) {
        if (StringUtil.isNullOrEmpty(packagename))
            return;
        try {
            PackageManager packageManager = cxt.getPackageManager();
            Intent intent = new Intent();
            // getLaunchIntentForPackage returns null for a package that is absent or has no
            // launcher activity. The failure that follows in startActivity lands in the empty
            // catch.
            intent = packageManager.getLaunchIntentForPackage(packagename);
            cxt.startActivity(intent);
        } catch (Exception e) {

        }
    }

    public static boolean isAppInstalled(Context cxt, String packagename) {
        if (StringUtil.isNullOrEmpty(packagename))
            return false;
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which leaves packageInfo null so the method returns false.
            packageInfo = cxt.getPackageManager().getPackageInfo(packagename, 0);
        } catch (Exception e) {

        }

        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    public static void intallApk(File f) {
        if (!f.exists())
            return;
        AppLog.e(TAG, "install::" + f.getAbsolutePath());
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // NEW_TASK is needed because the intent is started from the application context, not from
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android 7 a file Uri may not leave the app: the file goes out as a content Uri of
        // HotFileProvider, readable by the installer.
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(DuoApp.getApp(), HotFileProvider.AUTHORITIES, f);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(f);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        DuoApp.getApp().startActivity(intent);
    }

    public static boolean isFinishActivityOpen() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Reads the developer option that destroys each activity once the user leaves it.
                // Below API 17, or on any error, the answer is false.
                return Settings.Global.getInt(DuoApp.getApp().getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 1;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    public static void toDevelopSetting(Activity context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            context.startActivity(intent);
        } catch (Throwable e) {
        }
    }

}

/*
 * Ends the app after an auth failure: a toast shows the error code, MainController.appExit runs,
 * and the splash activity is finished if its static instance is set.
 */
package com.melnodex.child.story4tv.view.utils;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story4tv.view.activity.SplashActivity;
import com.melnodex.child.story4tv.view.controller.MainController;

public class YinheAuthUtils {
    static final String TAG = "YinheAuthUtils";

    static void exit(String errcode) {
        ToastUtils.showToast("鉴权失败" + errcode + "，即将退出应用");

        MainController.appExit();
        if (SplashActivity.Instance != null)
            SplashActivity.Instance.finish();
    }

    public static void verify() {

    }

}

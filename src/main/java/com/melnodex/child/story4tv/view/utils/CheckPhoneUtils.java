/*
 * Reports the device's UI mode type to analytics and, when the mode is the normal one, also
 * reports the device model.
 */
package com.melnodex.child.story4tv.view.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.melnodex.child.story4tv.App;
import com.melnodex.child.story4tv.thirdparty.umeng.UMengUtil;

/**
 * 上报设备的界面类型
 */
public class CheckPhoneUtils {

    private static final String SP_HINT_PHONE_TIMES = "SP_HINT_PHONE_TIMES";

    public static void check() {
        // Any exception, such as a missing UI mode service, is swallowed so the check never
        // disturbs the caller.
        try {
            UiModeManager uiModeManager = (UiModeManager)
                    App.getContext().getSystemService(Context.UI_MODE_SERVICE);
            int uiType = uiModeManager.getCurrentModeType();
            UMengUtil.sendUMengEvent("device_ui_type", uiType + "");
            if (uiType == Configuration.UI_MODE_TYPE_NORMAL) {
                UMengUtil.sendUMengEvent("device_ui_phone", Build.MODEL);
            }
        } catch (Exception ignored) {
        }
    }
}

package com.melnodex.child.story4tv.view.utils;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.SysUtils;

import java.io.File;

public class CommonUtil {

    /**
     * Hands the apk at path to the system installer through SysUtils.intallApk. A failure is
     * logged, not thrown.
     */
    public static void installPackage(String path) {
        try {
            SysUtils.intallApk(new File(path));
        } catch (Exception e) {
            AppLog.e("CommonUtil", e);
        }
    }
}

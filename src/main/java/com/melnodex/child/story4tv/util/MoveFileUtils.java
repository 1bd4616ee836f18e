/*
 * Reports whether this is the main process by comparing the process name from DuoProcess with the
 * app's package name, both read from App's context.
 */
package com.melnodex.child.story4tv.util;

import android.text.TextUtils;

import com.melnodex.child.story4tv.App;
import com.melnodex.core.thread.DuoProcess;

public class MoveFileUtils {

    /**
     * 判断是否为主进程
     * @return
     */
    public static boolean isInMainProcess() {
        return TextUtils.equals(DuoProcess.getCurProcessName(App.getContext()),
                App.getContext().getPackageName());
    }

}

/*
 * Decides, through persisted counters, whether hardware playback of 265 streams works on this
 * device or playback should fall back to 264. Each error or black-screen result reported by the
 * caller feeds addSystemRecord. That method keeps a net score and an attempt count, and writes a
 * verdict to SP_CAN_265: 0 undecided, 1 usable, -1 use 264.
 */
package com.melnodex.child.story4tv.view.utils;

import android.os.Build;

import com.melnodex.base.utils.AppSPUtils;
import com.melnodex.child.story4tv.thirdparty.umeng.Analytics;

public class Check265Utils {
    private static final int CHECK_MAX_TIMES = 6;

    private static final int CHECK_NUMS = 3;

    private static final String SP_CAN_265 = "SP_CAN_265";

    private static final String SP_SYSTEM_265_ERROR = "SP_SYSTEM_265_ERROR";

    private static final String SP_SYSTEM_265_CHECK_TIMES = "SP_SYSTEM_265_CHECK_TIMES";

    public static boolean IS_FORCE_264 = false;

    /**
     * 是否需要检查硬解黑屏
     */
    public static boolean needCheckBlack() {
        if (Check265Utils.IS_FORCE_264) {
            return false;
        }

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                AppSPUtils.loadPrefInt(SP_CAN_265, 0) == 0;
    }

    public static void addRecordError() {
        Analytics.Ins.sendEvent("check_265", "check_play_error");
        addSystemRecord(false);
    }

    public static void addRecordBlack(boolean isBlack, boolean isBufferEmpty) {
        Analytics.Ins.sendEvent("check_265", "check_black_" + isBlack + "_empty_" + isBufferEmpty);
        addSystemRecord(!isBlack);
    }

    /**
     * 计算播放硬解是否成功
     */
    private static void addSystemRecord(boolean issuc) {
        // Failures add one and successes subtract one, and a net of three either way decides. For
        // example, success, failure and then three successes runs -1, 0, -1, -2, -3 and stores 1.
        int errTimes = AppSPUtils.loadPrefInt(SP_SYSTEM_265_ERROR, 0);
        errTimes += (issuc ? -1 : 1);
        AppSPUtils.savePrefInt(SP_SYSTEM_265_ERROR, errTimes);

        int checkTimes = AppSPUtils.loadPrefInt(SP_SYSTEM_265_CHECK_TIMES, 0);
        AppSPUtils.savePrefInt(SP_SYSTEM_265_CHECK_TIMES, checkTimes + 1);

        // checkTimes is the count before this call, so the seventh record without a decision
        // stores -1 whatever the score.
        if (checkTimes >= CHECK_MAX_TIMES) {
            Analytics.Ins.sendEvent("check_265", "result_overtimes");
            AppSPUtils.savePrefInt(SP_CAN_265, -1);
        } else if (Math.abs(errTimes) >= CHECK_NUMS) {
            boolean result = errTimes >= CHECK_NUMS;
            Analytics.Ins.sendEvent("check_265", "result_" + !result);
            AppSPUtils.savePrefInt(SP_CAN_265, !result ? 1 : -1);
        }
    }

    /**
     * 是否需要使用264播放
     */
    public static boolean needPlay264() {
        if (Check265Utils.IS_FORCE_264) {
            return true;
        }

        // Undecided devices (0) still play 265; 264 is chosen when forced, below Android O, or
        // after a -1 verdict.
        return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                AppSPUtils.loadPrefInt(SP_CAN_265, 0) != -1);
    }
}

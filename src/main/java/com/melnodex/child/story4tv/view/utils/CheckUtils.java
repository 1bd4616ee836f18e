/*
 * Checks that a device id looks plausible and decides, from the channel name, which payment path
 * to use. canUseErgePay combines isHidePay with a list of channel names, part of which comes from
 * isHuanwangPay; every channel comparison is exact and case-sensitive.
 */
package com.melnodex.child.story4tv.view.utils;

import android.text.TextUtils;

import com.melnodex.child.story4tv.AppContext;

import java.util.HashSet;

/**
 * 检测用户用的设备id 是否合理
 */

public class CheckUtils {
    public static boolean isIdValid(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        // 全是0（至少3个）则无效
        if (deviceId.matches("0{3,}")) {
            return false;
        }
        // 统计不同字符的个数
        HashSet<String> set = new HashSet<>();
        int count = 0;
        // Each character is added once, so count ends as the number of distinct characters: "abab"
        // gives 2 and is rejected, while "a1b2" gives 4 and is accepted.
        for (int i = 0; i < deviceId.length(); i++) {
            if (!set.contains(deviceId.charAt(i) + "")) {
                count++;
                set.add(deviceId.charAt(i) + "");
            }
        }
        //至少4个不同的字符
        if (count > 3) {
            return true;
        }

        return false;
    }

    /**
     * 是否可以使用新的支付方式
     */
    public static boolean canUseErgePay() {
        // isHidePay returns false, so the outcome rests only on the channel.
        if (isHidePay()) {
            return false;
        }
        // "pptv" here and "PPTV" in isHuanwangPay are separate entries because equals is
        // case-sensitive.
        if ("dangbei".equals(AppContext.UMENG_CHANNEL)
                || "dangbeios".equals(AppContext.UMENG_CHANNEL)
                || "suoni".equals(AppContext.UMENG_CHANNEL)
                || "sanxing".equals(AppContext.UMENG_CHANNEL)
                || "pptv".equals(AppContext.UMENG_CHANNEL)
                || "shafa".equals(AppContext.UMENG_CHANNEL)
                || "huanshi".equals(AppContext.UMENG_CHANNEL)
                || "JD".equals(AppContext.UMENG_CHANNEL)
                || isHuanwangPay() || "hisense".equals(AppContext.UMENG_CHANNEL)
                || "oppo".equals(AppContext.UMENG_CHANNEL)
                || "xiaomi".equals(AppContext.UMENG_CHANNEL)
                || "hw".equals(AppContext.UMENG_CHANNEL)
        ) {
            return false;
        }
        return true;
    }

    public static boolean isHuanwangPay() {
        return "huanwang".equals(AppContext.UMENG_CHANNEL)
                || "JD".equals(AppContext.UMENG_CHANNEL)
                || "YECAO".equals(AppContext.UMENG_CHANNEL)
                || "PPTV".equals(AppContext.UMENG_CHANNEL)
                || "SHARP".equals(AppContext.UMENG_CHANNEL);
    }

    /**
     * 小米渠道
     */
    public static boolean isXiaomi() {
        return "xiaomi".equals(AppContext.UMENG_CHANNEL);
    }

    public static boolean isHidePay() {
        return false;
    }
}

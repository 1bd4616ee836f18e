/*
 * Formats listen counts with Chinese unit suffixes and millisecond times as minutes and seconds.
 */
package com.melnodex.child.story4tv.view.utils;

import java.util.Locale;

public class FormatUtils {
    private static Locale mLocale = Locale.getDefault();
    private static int TEN_THOUTHEND = 10000;

    /**
     * Above 100,000,000 the count is shown in 亿 and below 10,000 as is; otherwise it is shown in 万
     * with one decimal, so 123456 gives 12.3万.
     */
    public static String getLisCount(long count) {
        if (count > 100000000) {
            return String.format(mLocale, "%.1f亿", 1.0 * count / TEN_THOUTHEND / TEN_THOUTHEND);
        } else if (count < 10000) {
            return String.valueOf(count);
        } else {
            return String.format(mLocale, "%.1f万", 1.0 * count / TEN_THOUTHEND);
        }
    }

    public static String getTimeStr(int curTime) {
        int second = curTime / 1000 % 60;
        // Minutes are not wrapped at an hour: 3725000 ms gives 62:05.
        int minute = curTime / 1000 / 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }

}

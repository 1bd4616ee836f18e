package com.melnodex.child.story4tv.dlna.utils;

import java.util.Locale;

/**
 * Conversions between UPnP time strings ("H:MM:SS", optionally with ".fff") and numbers.
 */
public class StringUtils {

    /**
     * "1:02:03" gives 3723 seconds; a fraction of a second is dropped. Text that is not a time
     * gives 0.
     */
    public static int getRealTime(String time) {
        return (int) (parseMillis(time) / 1000);
    }

    /**
     * Milliseconds to "HH:MM:SS", e.g. 3723000 gives "01:02:03".
     */
    public static String getStringTime(int timeMs) {
        int total = Math.max(timeMs, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", total / 3600, total / 60 % 60, total % 60);
    }

    /**
     * "H:MM:SS[.fff]" (also "MM:SS" or "SS") to milliseconds, 0 if it cannot be read.
     */
    static long parseMillis(String time) {
        if (time == null) {
            return 0;
        }
        String[] parts = time.trim().split(":");
        double seconds = 0;
        try {
            for (String part : parts) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return (long) (seconds * 1000);
    }
}

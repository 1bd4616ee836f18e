/*
 * Holds an init flag that nothing in this class sets, so isInitSuc returns false; init and
 * sendEventH265Fail do nothing.
 */
package com.melnodex.child.story4tv.view.utils;

public class TTUtils {

    private static boolean sInitSuc = false;
    private static boolean sHasInit = false;

    public static boolean isInitSuc() {
        return sInitSuc;
    }

    public static void init() {
    }

    private static boolean sHasSendEvent = false;

    public static void sendEventH265Fail() {
    }
}

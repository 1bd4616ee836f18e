/*
 * Answers a single on/off query with a constant result.
 */
package com.melnodex.child.story4tv.view.utils;

public class PersonalRecUtils {

    /**
     * 个性化推荐开关，当前始终开启
     */
    public static boolean isOpen() {
        return true;
    }
}

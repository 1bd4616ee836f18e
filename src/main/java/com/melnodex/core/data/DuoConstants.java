/*
 * Holds user-facing tip texts as string constants, grouped in the nested Tips class.
 */
package com.melnodex.core.data;

/**
 * 公共常量
 */
public class DuoConstants {
    /**
     * 提示语
     */
    public static class Tips {
        public static final String TIP_NO_SDCARD_PLAY = "未检测到存储卡，无法播放";
        public static final String TIP_NO_NETWORD = "网络连接不可用，请检查网络设置";
    }
}

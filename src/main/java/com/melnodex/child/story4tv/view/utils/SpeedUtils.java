/*
 * Keeps one process-wide playback speed. Reads report NORMAL until TxUtils records a successful
 * licence load. Writes are stored regardless and take effect once that flag turns true.
 */
package com.melnodex.child.story4tv.view.utils;

import com.melnodex.child.story4tv.media.VideoSpeed;

public class SpeedUtils {

    private static VideoSpeed sVideoSpeed = VideoSpeed.NORMAL;

    public static VideoSpeed getVideoSpeed() {
        if (!enable()) {
            return VideoSpeed.NORMAL;
        }
        return sVideoSpeed;
    }

    public static void setVideoSpeed(final VideoSpeed videoSpeed) {
        sVideoSpeed = videoSpeed;
    }

    public static void resetSpeed() {
        sVideoSpeed = VideoSpeed.NORMAL;
    }

    /**
     * 功能开关，目前部分功能需要腾讯初始化，等待tx加载完成标志
     */
    public static boolean enable() {
        return TxUtils.isInitSuc();
    }

}

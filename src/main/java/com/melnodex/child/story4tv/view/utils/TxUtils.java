/*
 * Holds the player-initialisation flag that TxLicenceListener sets and SpeedUtils reads, and
 * reports H.265 hardware decode support to analytics.
 */
package com.melnodex.child.story4tv.view.utils;

import com.melnodex.child.story4tv.thirdparty.umeng.Analytics;
import com.ss.ttvideoengine.source.strategy.CodecStrategy;

public class TxUtils {

    static boolean sInitSuc = false;
    private static boolean sHasInit = false;

    public static boolean isInitSuc() {
        return sInitSuc;
    }

    public static void init() {
    }

    private static boolean sHasSendEvent = false;

    public static void sendEventH265Fail() {
        // Reports only once per process, with a label such as "火山_true"; the flag is set after the
        // first call.
        if (!sHasSendEvent) {
            // 上报 H265 硬解支持情况
            boolean supported = CodecStrategy.Decoder.isSupport(CodecStrategy.Dimension.h265_HARDWARE);
            String info = "火山_" + supported;
            Analytics.Ins.sendEvent("player_265_tx", info);
        }
        sHasSendEvent = true;
    }
}

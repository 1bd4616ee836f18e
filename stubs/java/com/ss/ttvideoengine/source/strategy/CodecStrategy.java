// Stand-in for the ByteDance video engine (com.ss.ttvideoengine): decoder support query; the host has no
// hardware decoder, so nothing is supported.
package com.ss.ttvideoengine.source.strategy;

public class CodecStrategy {

    public enum Dimension {
        h265_HARDWARE
    }

    public static class Decoder {
        public static boolean isSupport(Dimension dimension) {
            return false;
        }
    }
}

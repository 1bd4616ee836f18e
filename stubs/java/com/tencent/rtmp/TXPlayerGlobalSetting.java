// Stand-in for the Tencent player SDK (com.tencent.rtmp): this host has no such player, so it has no
// cache folder.
package com.tencent.rtmp;

public class TXPlayerGlobalSetting {

    public static String getCacheFolderPath() {
        return null;
    }
}

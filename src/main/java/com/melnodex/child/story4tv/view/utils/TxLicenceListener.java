/*
 * Handles the player SDK's licence callback. A result of 0 marks TxUtils as initialised, which
 * turns on SpeedUtils, and every result is sent to analytics. For any result, it then points the
 * player cache at a txcache folder under the app's files directory with a maximum size of 200.
 */
package com.melnodex.child.story4tv.view.utils;

import com.melnodex.base.io.DuoPath;
import com.melnodex.base.io.FileUtils;
import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.App;
import com.melnodex.child.story4tv.thirdparty.umeng.Analytics;
import com.tencent.rtmp.TXLiveBaseListener;
import com.tencent.rtmp.TXPlayerGlobalSetting;

import java.io.File;

final class TxLicenceListener extends TXLiveBaseListener {
    @Override
    public void onLicenceLoaded(int result, String reason) {
        AppLog.i("TAG", "onLicenceLoaded: result:" + result + ", reason:" + reason);
        if (result == 0) {
            TxUtils.sInitSuc = true;
        }
        Analytics.Ins.sendEvent("tx_player_init", result + "");
        File externalCacheDir = App.getContext().getFilesDir();
        if (externalCacheDir != null) {
            String path = externalCacheDir.getAbsolutePath();
            String cacheDir = DuoPath.join(path, "txcache");
            FileUtils.mkdir(cacheDir);
            TXPlayerGlobalSetting.setCacheFolderPath(cacheDir);
            TXPlayerGlobalSetting.setMaxCacheSize(200);
        }
    }
}

/*
 * Sends one feedback report with the current chapter URL and player type, at most once per
 * install, and only when IS_OPEN is set. With IS_OPEN false, every call returns at once.
 */
package com.melnodex.child.story4tv.view.utils;

import com.melnodex.base.utils.AppSPUtils;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.media.mgr.DuoPlayer;
import com.melnodex.child.story4tv.network.DuoUrl;
import com.melnodex.child.story4tv.network.HttpRequestListener;
import com.melnodex.child.story4tv.network.RequestPovider;
import com.melnodex.child.story4tv.network.UrlManager;

import org.json.JSONObject;

/**
 * 测试版本，谨慎开启
 */
public class TestUserUtils {

    private static final String SP_TEST_USER_INFO = "SP_TEST_USER_INFO";
    private static boolean IS_OPEN = false;


    /**
     * 发送信息
     */
    public static void sendInfo(boolean isTxPlayer, String mode) {
        if (!IS_OPEN) {
            return;
        }
        // The saved flag makes later calls return early, even after the app restarts.
        boolean isSend = AppSPUtils.loadPrefBoolean(SP_TEST_USER_INFO, false);
        if (isSend) {
            // 发送过
            return;
        }
        // With no current chapter the URL part stays empty, giving for example "播放地址:
        // txplayer:true".
        String content = "";
        CommonBean curChapter = DuoPlayer.Video().getCurrentChapter();
        if (curChapter != null) {
            content = curChapter.mUrl;
        }
        content = "播放地址:" + content + " txplayer:" + isTxPlayer;
        DuoUrl url = UrlManager.getFeedBackUrl(content, mode);
        RequestPovider.byEncrypJson().asyncPost(url, null, false, new HttpRequestListener.SimpleRemoteListener<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject result) {
            }
        }, re -> {

        }, true);
        // The flag is saved as soon as the request is started, not when it succeeds, so a failed
        // send is not retried.
        AppSPUtils.savePrefBoolean(SP_TEST_USER_INFO, true);
    }
}

/*
 * Handles a player error event that carries no MediaPlayer or extra object. Code 400, labelled
 * MEDIA_LOADING_NO_NETWORK in the log, is dropped entirely, skipping both the report and onError.
 * Other errors are reported only when isNetworkError returns false, and onError then runs either
 * way.
 */
package com.youku.playerservice.statistics;

import com.youku.player.log.Logger;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.data.VideoInfo;
import com.youku.playerservice.util.PlayerLog;

class PlayerTrack$1$6 implements Runnable {
    final PlayerTrackListener listener;
    final int what;
    final int extra;
    final PlayVideoInfo playVideoInfo;
    final VideoInfo videoInfo;
    
    PlayerTrack$1$6(PlayerTrackListener playertracklistener1, int i, int j, PlayVideoInfo playvideoinfo, VideoInfo baseinfo){
        listener = playertracklistener1;
        what = i;
        extra = j;
        playVideoInfo = playvideoinfo;
        videoInfo = baseinfo;
    }

    @Override
    public void run(){
        Logger.d("NewPlayerTrack", (new StringBuilder("onError  what=")).append(what).append(" extra=").append(extra).toString());
        PlayerLog.d((new StringBuilder("\u64AD\u653E\u5668\u51FA\u73B0\u9519\u8BEF MediaPlayer onError what=")).append(what).append(" extra=").append(extra).toString());
        if(what == 400){
            Logger.d("NewPlayerTrack", "MEDIA_LOADING_NO_NETWORK, do not report");
            return;
        }
        // Network errors skip reportError here but still reach onError below.
        if(!listener.playerTrack.isNetworkError(what, extra))
            listener.playerTrack.videoPlayTrack.reportError(what, extra, playVideoInfo, videoInfo);
        listener.playerTrack.videoPlayTrack.onError(videoInfo);
    }
}

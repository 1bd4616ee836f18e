/*
 * Handles a MediaPlayer error event for the play statistics. The ad tracker gets the first chance:
 * when its handleError returns true, the error counts as an ad error and is only logged. Otherwise
 * network errors have their detail recorded and are reported, and the video track's onError runs
 * for every error that reaches this branch.
 */
package com.youku.playerservice.statistics;

import android.media.MediaPlayer;

import com.youku.player.log.Logger;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.data.VideoInfo;
import com.youku.playerservice.util.ErrorInfoHolder;

class PlayerTrack$1$5 implements Runnable {
    final PlayerTrackListener listener;
    final int what;
    final int extra;
    final int msg;
    final MediaPlayer mp;
    final Object obj;
    final PlayVideoInfo playVideoInfo;
    final VideoInfo videoInfo;
    
    PlayerTrack$1$5(PlayerTrackListener playertracklistener1, int i, int j, int k, MediaPlayer mediaplayer, Object obj1, PlayVideoInfo playvideoinfo, VideoInfo baseinfo){
        listener = playertracklistener1;
        what = i;
        extra = j;
        msg = k;
        mp = mediaplayer;
        obj = obj1;
        playVideoInfo = playvideoinfo;
        videoInfo = baseinfo;
    }

    @Override
    public void run() {
        Logger.d("NewPlayerTrack", (new StringBuilder("onError  what=")).append(what).append(" extra=").append(extra).append("\uFF0C msg =").append(msg).toString());
        if(listener.playerTrack.videoPlayTrack.adTrack.handleError(mp, what, extra, msg, obj, playVideoInfo, videoInfo))
        {
            Logger.d("NewPlayerTrack", "onError  \u5E7F\u544A\u5F02\u5E38");
        } else
        {
            if(listener.playerTrack.isNetworkError(what, extra))
            {
                Logger.d("NewPlayerTrack", (new StringBuilder("\u64AD\u653E\u5668\u51FA\u73B0\u7F51\u7EDC\u9519\u8BEF MediaPlayer onError \uFF0Cwhat=")).append(what).append("\uFF0C extra=").append(extra).append("\uFF0C msg =").append(msg).toString());
                // For extra 14000 the detail goes to ErrorInfoHolder under key 14000 as text, not
                // to qualityTrack; any other non-null obj goes to qualityTrack.
                if(extra == 14000)
                    ErrorInfoHolder.getErrorExtras().put(14000, String.valueOf(obj));
                else
                if(obj != null)
                    listener.playerTrack.videoPlayTrack.qualityTrack.setErrorInfo(obj);
                listener.playerTrack.videoPlayTrack.reportError(what, extra, playVideoInfo, videoInfo);
            }
            // Runs for network and non-network errors alike; only the report above is limited to
            // network errors.
            listener.playerTrack.videoPlayTrack.onError(videoInfo);
        }
    }
}

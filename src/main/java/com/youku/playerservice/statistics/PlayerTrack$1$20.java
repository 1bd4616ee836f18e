/*
 * Routes one native player info event, given as what, arg1, arg2 and obj, to the tracker that
 * handles it, after logging every event. Codes not listed below are only logged.
 */
package com.youku.playerservice.statistics;

import com.youku.player.log.Logger;
import com.youku.playerservice.PlayVideoInfo;

class PlayerTrack$1$20 implements Runnable {
    final PlayerTrackListener listener;
    final int what;
    final int arg1;
    final int arg2;
    final Object obj;
    final long nativeMainThread;
    final PlayVideoInfo playVideoInfo;
    
    PlayerTrack$1$20(PlayerTrackListener playertracklistener1, int i, int j, int k, Object obj1, long l, PlayVideoInfo playvideoinfo){
        listener = playertracklistener1;
        what = i;
        arg1 = j;
        arg2 = k;
        obj = obj1;
        nativeMainThread = l;
        playVideoInfo = playvideoinfo;
    }

    @Override
    public void run() {
        Logger.d("NewPlayerTrack", (new StringBuilder("onInfo:")).append(what).append(" arg1:").append(arg1).append(" arg2:").append(arg2).append(" obj:").append(obj).append(" native_MainThread:").append(nativeMainThread).toString());
        switch(what){
        default:
            break;

        // The object is passed on as text via String.valueOf, so a null obj arrives as "null";
        // nothing happens without a videoPlayTrack.
        case 4:
            if(listener.playerTrack.videoPlayTrack != null)
                listener.playerTrack.videoPlayTrack.infoTrack.onInfo(String.valueOf(obj));
            break;

        // Forwarded the same way, but only when a streamTrack exists.
        case 1032: 
            if(listener.playerTrack.streamTrack != null)
                listener.playerTrack.streamTrack.onInfo(String.valueOf(obj));
            break;

        // playVideoInfo must be non-null here, as its extras are written without a check.
        // skipRealVideoStart suppresses one first-frame report and is then cleared: if it is true,
        // this event is skipped and the next one is reported.
        case 8002: 
            Logger.d("NewPlayerTrack", (new StringBuilder("MEDIA_PREPARE_REAL_VIDEO_START obj:")).append(obj).append("native_MainThread:").append(nativeMainThread).toString());
            Logger.d("NewPlayerTrack", (new StringBuilder("isPlayFromCache:")).append(arg1).toString());
            playVideoInfo.getExtras().putString("isPlayFromCache", String.valueOf(arg1));
            playVideoInfo.getExtras().putInt("enableAASC", arg2);
            if(listener.playerTrack.streamTrack != null)
                listener.playerTrack.streamTrack.setEnableAASC(arg2);
            if(!listener.playerTrack.skipRealVideoStart)
                listener.playerTrack.videoPlayTrack.firstFrameTrack.onRealVideoStart(obj, nativeMainThread);
            listener.playerTrack.skipRealVideoStart = false;
            break;

        // arg1 carries the new heartbeat interval.
        case 60001: 
            Logger.d("NewPlayerTrack", (new StringBuilder("MEDIA_INFO_HEARTBEAT_INCOMEINTERVAL is received ")).append(arg1).toString());
            listener.playerTrack.setHeartbeatInterval(arg1);
            break;

        case 60002: 
            Logger.d("NewPlayerTrack", (new StringBuilder("MEDIA_INFO_HEARTBEAT_DOWNLOADSPEEDS is received ")).append(obj).toString());
            listener.playerTrack.onDownloadSpeeds(obj);
            break;

        // loopPlayIndex is incremented before restartTrack gets the same playVideoInfo, so the
        // restarted track sees the new value: a stored 2 becomes 3.
        case 3200: 
            Logger.d("NewPlayerTrack", (new StringBuilder("MEDIA_INFO_LOOP_PLAY is received ")).append(obj).toString());
            if(playVideoInfo != null)
            {
                int i = 1 + playVideoInfo.getExtras().getInt("loopPlayIndex");
                playVideoInfo.getExtras().putInt("loopPlayIndex", i);
            }
            listener.restartTrack(playVideoInfo);
            listener.onRealVideoStart();
            break;
        }
    }
}

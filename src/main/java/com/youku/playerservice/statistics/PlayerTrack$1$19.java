/*
 * Replaces the active play tracking: the old VideoPlayTrack is released against videoInfo, and a
 * new one built from the shared context, player and owning PlayerTrack is started. The network
 * type is then re-read, and the player's play-time track may be reset.
 */
package com.youku.playerservice.statistics;

import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.data.VideoInfo;
import com.youku.playerservice.util.NetworkUtils;

class PlayerTrack$1$19 implements Runnable {
    final PlayerTrackListener listener;
    final VideoInfo videoInfo;
    final PlayVideoInfo playVideoInfo;
    final PlayTimeTrack playTimeTrack;
    
    PlayerTrack$1$19(PlayerTrackListener playertracklistener1, VideoInfo baseinfo, PlayVideoInfo playvideoinfo, PlayTimeTrack playtimetrack){
        listener = playertracklistener1;
        videoInfo = baseinfo;
        playVideoInfo = playvideoinfo;
        playTimeTrack = playtimetrack;
    }

    @Override
    public void run(){
        // finish the current track before a new one is started for this video
        listener.playerTrack.releaseTrack(listener.playerTrack.videoPlayTrack, videoInfo);
        // Assigned before start, so events that follow through playerTrack go to this new track.
        listener.playerTrack.videoPlayTrack = new VideoPlayTrack(listener.playerTrack.context, playVideoInfo, listener.playerTrack.player, listener.playerTrack);
        listener.playerTrack.videoPlayTrack.start();
        listener.playerTrack.networkType = NetworkUtils.getNetworkType(listener.playerTrack.context);
        // A non-null playTimeTrack only enables the reset; the reset acts on
        // player.getPlayTimeTrack(), not on the captured object.
        if(playTimeTrack != null)
            listener.playerTrack.player.getPlayTimeTrack().reset();
    }
}

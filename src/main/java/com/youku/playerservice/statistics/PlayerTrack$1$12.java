/*
 * Tells the loading and quality trackers that loading has started, unless an ad is playing, in
 * which case it only logs.
 */
package com.youku.playerservice.statistics;

import com.youku.player.log.Logger;

class PlayerTrack$1$12 implements Runnable {
    final PlayerTrackListener listener;
    
    PlayerTrack$1$12(PlayerTrackListener playertracklistener1){
        listener = playertracklistener1;
    }

    @Override
    public void run(){
        // videoPlayTrack and its adTrack must exist, as they are dereferenced without checks;
        // loadingTrack is notified before qualityTrack.
        if(listener.playerTrack.videoPlayTrack.adTrack.isAdPlaying()){
            Logger.d("NewPlayerTrack", "adv onStartLoading, just show loading.");
            return;
        }else{
            Logger.d("NewPlayerTrack", "onStartLoading ");
            listener.playerTrack.videoPlayTrack.loadingTrack.onStartLoading();
            listener.playerTrack.videoPlayTrack.qualityTrack.onStartLoading();
            return;
        }
    }
}

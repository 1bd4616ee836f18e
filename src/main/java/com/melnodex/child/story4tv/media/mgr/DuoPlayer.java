/*
 * Static accessors for the audio and video manager instances.
 */
package com.melnodex.child.story4tv.media.mgr;

public class DuoPlayer {


    public static IPlayerMgr Audio() {
        return DAudioPlayer.getIns();
    }

	public static IPlayerMgr Video() {
		return DVideoPlayer.getIns();
	}

}

/*
 * Reports playback of the video player's current chapter to UserActionTracker, either as a
 * play-start event or as a play-duration event. Both public entry points go through one private
 * method. That method reads the current chapter and book from the player and fills in defaults
 * when there is no book.
 */
package com.melnodex.child.story4tv.base.analysis;

import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.SourceType;
import com.melnodex.child.story4tv.media.mgr.DuoPlayer;

public class LogPlayUtils {

	public static void logPlay() {
		// The -1 values are placeholders, because doLogPlay ignores both durations when isPlayDur
		// is false.
		doLogPlay(false,-1,-1);
	}

	public static void logPlayProgress(int playdur,int dur) {
		if (playdur <= 0) {
			return;
		}
		doLogPlay(true,playdur,dur);
	}

	private static final String SP_LOG_NOTAD_REASON = "SP_LOG_NOTAD_REASON";

	/**
	 * Does nothing without a current chapter. A missing book gives pid and rootId 0 and a from
	 * value of "unknown".
	 */
	private static void doLogPlay(boolean isPlayDur,int playdur,int dur) {
		CommonBean cb = DuoPlayer.Video().getCurrentChapter();
		CommonBean book =  DuoPlayer.Video().getCurrentBook();
		if (cb == null) {
			return;
		}
		int id = DuoPlayer.Video().getCurrentChapter().mRid;
		int pid = book == null? 0 : book.mRid;
		int rootId = book == null? 0 : book.mRootId;
		String from = book==null?"unknown": book.mFrPath;

		SourceType srcType = cb.mResSrc;

		int vq = cb.getPlayQuality(true);
		int vc = cb.getPlayVc(true);

		if(isPlayDur && playdur > 0){
			UserActionTracker.logPlayProgress(id, pid, rootId, 15, from,
					srcType, vq, vc, 0, playdur,dur,0);
		}else if(!isPlayDur) {
			UserActionTracker.logPlay(id, pid, rootId, 15, from,
					srcType, vq, vc, 0, 0);
		}

	}


}

/*
 * Singleton around the AudioManager music stream volume. init must run first. Before it, getVolume
 * returns 0, getMaxVolume returns 0, isMute returns false, and the setters change nothing. Muting
 * saves the live volume and sets the stream to 0, and unmuting restores the saved value.
 */
package com.melnodex.child.story4tv.media.mgr;

import android.content.Context;
import android.media.AudioManager;

public class VolumeMgr {

	private AudioManager mAudioMgr;
	private static VolumeMgr mIns = new VolumeMgr();
	private int mVolumeBeforeMute;
	private int mMaxVolume;
	private int mCurrentVolume;

	public static VolumeMgr getIns() {
		return mIns;
	}

	/**
	 * Reads the maximum once; later changes to it are not picked up.
	 */
	public void init(final Context context) {
		mAudioMgr = ((AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE));
		int maxvol = mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mMaxVolume = maxvol;
		mCurrentVolume = mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public int getVolume() {
		return mAudioMgr != null ? mAudioMgr
				.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
	}

	public int getMaxVolume() {
		return mMaxVolume;
	}

	public void setVolume(int vol) {
		// Out-of-range values are ignored; before init the maximum is 0, so only 0 passes.
		if (vol < 0 || vol > mMaxVolume) {
			return;
		}
		// Compares against the live stream volume.
		if (getVolume() == vol) {
			return;
		}
		if (mAudioMgr != null) {
			mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
			mCurrentVolume = vol;
		}
	}

	public boolean isMute() {
		return mAudioMgr != null
				&& mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
	}

	public void setMute(boolean bMute) {
		if (mAudioMgr == null) {
			return;
		}
		// Already in the requested state, so nothing changes.
		if (bMute == isMute()) {
			;
		}
		else if (bMute) {
			mVolumeBeforeMute = mAudioMgr
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		} else {
			// Restores the volume saved by the last mute; if the stream reached 0 some other way,
			// the saved value is 0 or left over from an older mute.
			mAudioMgr.setStreamMute(AudioManager.STREAM_MUSIC, bMute);
			mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC,
					mVolumeBeforeMute, 0);
		}
	}
}

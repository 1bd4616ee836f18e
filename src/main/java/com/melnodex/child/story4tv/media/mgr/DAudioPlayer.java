/*
 * Audio manager that wraps the given items in a CurPlaylist and passes it to the IDuoPlayer. The
 * index, mode and list setters here do nothing. getPlayMode and the four-argument play return null
 * or false. getIns returns the instance held by DuoService, or a new instance with no player when
 * the service has none yet.
 */
package com.melnodex.child.story4tv.media.mgr;

import android.app.Activity;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.child.story4tv.media.data.CurPlaylist;
import com.melnodex.child.story4tv.media.data.PlayMode;
import com.melnodex.child.story4tv.media.player.IDuoPlayer;
import com.melnodex.child.story4tv.service.DuoService;

import java.util.HashSet;

public class DAudioPlayer extends BasePlayMgr {


	private static String TAG = DuoPlayer.class.getSimpleName();




	/**
	 * A null impl leaves _player null, so every base control returns false or does nothing.
	 */
	public DAudioPlayer(IDuoPlayer impl) {
		if (impl != null) {
			_player = impl;
		}
	}

	public boolean play(final CommonBean bookBean,
			DuoList<CommonBean> playlist, int selIndex) {
		mobileNetTip();
		CurPlaylist curPlaylist = new CurPlaylist(bookBean,
				playlist, selIndex);
		return play(curPlaylist, 0);
	}

	public static HashSet<Integer> mErrorList = new HashSet<Integer>();
	private HashSet<Integer> mPreCacheIds = new HashSet<Integer>();

	/**
	 * Returns true without restarting when the list's current rid equals the manager's current
	 * rid; returns false when there is no player, no list or no valid cursor.
	 */
	private boolean play(CurPlaylist playlist, int mode) {
		if (_player != null) {
			if (playlist == null) {
				return false;
			}
			if (isPlaying(playlist.getPlayingRid())) {
				return true;
			}
			if (playlist.isDataAvaliable()) {
				_player.play(playlist);
				return true;
			}
		}
		return false;
	}

	/**
	 * No-op; see the overview for the other empty overrides.
	 */
	@Override
	public void setIndex(int index) {
	}

	@Override
	public void setPlayMode(PlayMode plm) {
	}

	@Override
	public PlayMode getPlayMode() {
		return null;
	}

	@Override
	public boolean setPlaylist(CommonBean book,
			DuoList<? extends CommonBean> playlist, int selIndex) {
		return false;
	}

	@Override
	public void appendlist(DuoList<CommonBean> playlist) {
	}

	@Override
	public boolean play(CommonBean bookBean,
			DuoList<CommonBean> playlist, int selIndex, int count) {
		return false;
	}

	public static Activity mActivity;
    /**
     * Each fallback call logs an error and creates a fresh object, so any state set on it is not
     * kept.
     */
    public static DAudioPlayer getIns() {
        if (DuoService.getPlayProxy() == null) {
            AppLog.e(TAG, "还没有初始化好");
				return new DAudioPlayer(null);
        } else {
            return DuoService.getPlayProxy();
        }
    }
	
}

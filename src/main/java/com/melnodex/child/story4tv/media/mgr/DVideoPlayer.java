/*
 * Video manager held as a singleton created eagerly around a VideoPlayerImpl. play checks the list
 * and the selected item's play info, then builds a CurPlaylist and applies the static play mode.
 * It then opens PlayActivity, or the VIP purchase screen when the selected item has no play info.
 * setPlaylist, appendlist and setIndex edit the list without opening any screen. openDetailPage
 * picks a list activity by API level.
 */
package com.melnodex.child.story4tv.media.mgr;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.child.story4tv.media.data.CurPlaylist;
import com.melnodex.child.story4tv.media.data.PlayMode;
import com.melnodex.child.story4tv.media.player.IDuoPlayer;
import com.melnodex.child.story4tv.media.player.VideoPlayerImpl;
import com.melnodex.child.story4tv.view.activity.BuyVipActivity;
import com.melnodex.child.story4tv.view.activity.CartoonListActivity;
import com.melnodex.child.story4tv.view.activity.CartoonListActivityV2Pic;
import com.melnodex.child.story4tv.view.activity.MainActivity;
import com.melnodex.child.story4tv.view.activity.PlayActivity;

public class DVideoPlayer extends BasePlayMgr {
	private static DVideoPlayer mIns = new DVideoPlayer(new VideoPlayerImpl());

	public static DVideoPlayer getIns() {
		return mIns;
	}

	public DVideoPlayer(IDuoPlayer player) {
		if (player != null) {
			_player = player;
		}
	}

	/**
	 * Static, so the mode outlives list replacement; each new CurPlaylist here gets it applied
	 * because CurPlaylist defaults to ORDER.
	 */
	public static PlayMode mPlayMode = PlayMode.CIRCLE;

	@Override
	public void setPlayMode(PlayMode plm) {
		// Updates both the stored default and the live list, so getNext follows the new mode at
		// once.
		mPlayMode = plm;
		if (mPlaylist != null) {
			mPlaylist.setPlayMode(plm);
		}
	}

	@Override
	public PlayMode getPlayMode() {
		return mPlayMode;
	}

	@Override
	public boolean setPlaylist(CommonBean book,
			DuoList<? extends CommonBean> playlist, int selIndex) {
		// Replaces the whole list, dropping the old cursor.
		mPlaylist = new CurPlaylist(book, playlist, selIndex);
		mPlaylist.setPlayMode(mPlayMode);
		return true;
	}

	@Override
	public void appendlist(DuoList<CommonBean> playlist) {
		if (mPlaylist == null) {
			// With no list, it creates one under an empty parent bean at index 0; otherwise it
			// appends, keeping the cursor and parent, without touching the hasMore flag.
			mPlaylist = new CurPlaylist(new CommonBean(),
					playlist, 0);
		} else {
			mPlaylist.addAll(playlist);
		}
	}

	@Override
	public void setIndex(int index) {
		if (mPlaylist != null) {
			mPlaylist.setCurIndex(index);
		}
	}

	@Override
	public boolean play(final CommonBean bookBean,
			DuoList<CommonBean> playlist, int selIndex) {
		return play(bookBean, playlist, selIndex, 0);
	}
	
	public boolean play(final CommonBean bookBean,
			DuoList<CommonBean> playlist, int selIndex, int oldPlayPos) {
		if (!checkDeviceSetting()) {
			return false;
		}
		// A null or empty list fails with a toast before any list is built.
		if (playlist == null || playlist.size() == 0) {
			ToastUtils.showToast("暂时无法播放");
			return false;
		}
		// An out-of-range selIndex skips the check and CurPlaylist then clamps it to 0, so -1 with
		// 3 items selects item 0 unchecked.
		if (selIndex >= 0 && selIndex < playlist.size()) {
			CommonBean chapter = playlist.get(selIndex);
			// 验证
			if (TextUtils.isEmpty(chapter.getOriPlayInfo())) {
				// Empty play info sends the user to the purchase screen instead of playing.
				BuyVipActivity.start(MainActivity.Instance);
				return false;
			}
		}
		mPlaylist = new CurPlaylist(bookBean, playlist, selIndex);
		mPlaylist.setPlayMode(mPlayMode);

		// Opens the play screen only when the cursor is valid, passing oldPlayPos on to it.
		if (mPlaylist.getCurBean() != null) {
			PlayActivity.startActivity(MainActivity.Instance, oldPlayPos);
			return true;
		} else {
			return false;
		}
	}
	private boolean checkDeviceSetting() {
		return true;
	}

	public void openDetailPage(Activity activity, CommonBean bean,
			String childPageName, int fromId) {
		openDetailPage(activity,bean,childPageName,fromId,-1);
	}
	public void openDetailPage(Activity activity, CommonBean bean,
			String childPageName, int fromId, int subId) {
		boolean noExpire = false;
		// Only the search page source sets the no-expire flag.
		if (TextUtils.equals(childPageName, "fr_search_video")) {
			noExpire = true;
		}
		// API 22 and below get the picture list activity.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			CartoonListActivityV2Pic.start(activity, bean, childPageName, fromId,
					noExpire, subId);
		} else {
			CartoonListActivity.start(activity, bean, childPageName, fromId,
					noExpire, subId);
		}
	}

}

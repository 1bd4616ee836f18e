/*
 * Sets the contract for the audio and video managers: playlist setup, transport controls and
 * queries on the current book and chapter. BasePlayMgr's implementations return -1, "", null or
 * false when there is no playlist or player. The control methods return false when nothing was
 * done.
 */
package com.melnodex.child.story4tv.media.mgr;

import android.media.MediaPlayer;

import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.child.story4tv.media.data.CurPlaylist;
import com.melnodex.child.story4tv.media.data.PlayMode;

public interface IPlayerMgr {
	
	public MediaPlayer getPlayer();
	
	/**
	 * 设置播放模式
	 * @param plm
	 */
	public void setPlayMode(PlayMode plm);
	
	/**
	 * 获取播放模式
	 */
	public PlayMode getPlayMode();
	
	/**
	 * 设置播放列表(CurPlaylist)
	 * @param npl
	 * @param playlist
	 * @param selIndex
	 */
	public boolean setPlaylist(CommonBean npl, DuoList<? extends CommonBean> playlist, int selIndex);
	
	/**
	 * 添加播放列表(CurPlaylist)，添加后相当于播放列表的Append
	 * @param playlist
	 */
	public void appendlist(DuoList<CommonBean> playlist);

	
	public void onDestoy();
	
	public boolean play(final CommonBean bookBean,
			DuoList<CommonBean> playlist, int selIndex);

	/**
	 * In DVideoPlayer, pos is handed to the play screen; selIndex is clamped by CurPlaylist.
	 */
	public boolean play(final CommonBean bookBean,
			DuoList<CommonBean> playlist, int selIndex, int pos);

	public void setIndex(int index);

	public boolean next();

	public boolean previous();

	public void pauseOrResume();

	public void stop();

	public boolean isPlaying();

	/**
	 * True when rid equals the current chapter's rid, whatever the player state.
	 */
	public boolean isPlaying(int rid);

	public boolean isPlayingBook(int bookid);

	public boolean isDataAvalible();

	public boolean isLastPlayError(int rid);

	public CurPlaylist getPlaylist();

	public CommonBean getCurrentBook();

	public String getBookTitle();

	public int getCurrentBookId();

	/**
	 * -1 when there is no playlist or the list is empty.
	 */
	public int getCurrentIndex();

	public CommonBean getCurrentChapter();
	
	public boolean seekTo(int msec);

	/**
	 * -1 when there is no playlist or no valid cursor.
	 */
	public int getCurrentChapterRid();

	public String getCurChapterTitle();
	/**
	 * 本次歌曲播放时长
	 */
	public int getDuration() ;
	/**
	 * 删除整本，如有必要stop播放
	 * @param collectId
	 */
	public void delAllSong(int collectId);

	/**
	 * 删除单首
	 * @param collectId
	 * @param rid
	 */
	public void delSongByRid(int collectId,int rid);

}

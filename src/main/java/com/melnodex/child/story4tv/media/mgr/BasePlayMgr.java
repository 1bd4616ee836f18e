/*
 * Gives the audio and video managers their shared behavior. Each control forwards to the
 * IDuoPlayer in _player only when it is non-null. Most also require the current CurPlaylist to
 * have a valid cursor. Each query reads the list from getPlaylist and falls back to -1, "", null
 * or false when there is none. Subclasses fill _player and mPlaylist; mContext and mErrorList are
 * static and shared by every manager.
 */
package com.melnodex.child.story4tv.media.mgr;

import android.content.Context;
import android.media.MediaPlayer;

import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.child.story4tv.media.data.CurPlaylist;
import com.melnodex.child.story4tv.media.player.IDuoPlayer;

import java.util.HashSet;

public abstract class BasePlayMgr implements IPlayerMgr {
    /**
     * Static and shared by all subclasses; nothing shown here assigns it.
     */
    public static Context mContext;
    protected IDuoPlayer _player;
    protected CurPlaylist mPlaylist = null;
    // 上次播放失败的列表
    public static HashSet<Integer> mErrorList = new HashSet<Integer>();

    @Override
    public boolean play(final CommonBean book, DuoList<CommonBean> playlist, int selIndex) {
        return false;
    }

    protected void mobileNetTip() {
    }

    @Override
    public MediaPlayer getPlayer() {
        if (_player != null) {
            return _player.getPlayer();
        }
        return null;
    }

    /**
     * False when there is no playlist or its cursor is out of range, as with an empty list; this
     * gates next, previous, pauseOrResume and seekTo.
     */
    public boolean isDataAvalible() {
        CurPlaylist list = getPlaylist();
        return list == null ? false : list.isDataAvaliable();
    }

    public boolean isLastPlayError(int rid) {
        return mErrorList.contains(rid);
    }

    public boolean previous() {
        if (_player != null && isDataAvalible()) {
            return _player.prev();
        }
        return false;
    }

    public boolean next() {
        if (_player != null && isDataAvalible()) {
            return _player.next();
        }
        return false;
    }

    public void pauseOrResume() {
        if (_player != null && isDataAvalible()) {
            _player.pauseOrResume();
        }
    }

    /**
     * Unlike the other controls it does not need valid data, so it still works after the list has
     * been emptied.
     */
    public void stop() {
        if (_player != null) {
            _player.stop();
        }
    }

    @Override
    public boolean seekTo(int msec) {
        if (_player != null && isDataAvalible()) {
            return _player.seek(msec);
        }
        return false;
    }

    @Override
    public CommonBean getCurrentBook() {
        CurPlaylist list = getPlaylist();
        return list != null ? list.mParentBook : null;
    }

    @Override
    public String getBookTitle() {
        CurPlaylist list = getPlaylist();
        return list != null ? list.getTitle() : "";
    }

    @Override
    public int getCurrentBookId() {
        CurPlaylist list = getPlaylist();
        // -1 when there is no playlist, but CurPlaylist.getCollectionId gives 0 when the list has
        // no parent, so there are two different "no book" values.
        return list != null ? list.getCollectionId() : -1;
    }

    @Override
    public int getDuration() {
        return _player == null ? 0 : _player.getDuration();
    }

    @Override
    public CurPlaylist getPlaylist() {
        return mPlaylist;
    }

    @Override
    public CommonBean getCurrentChapter() {
        CurPlaylist list = getPlaylist();
        return list != null ? list.getCurBean() : null;
    }

    public String getCurChapterTitle() {
        CurPlaylist list = getPlaylist();
        return list != null ? list.getCurTitle() : "";
    }

    @Override
    public int getCurrentIndex() {
        CurPlaylist list = getPlaylist();
        return list != null ? list.getCurIndex() : -1;
    }

    @Override
    public boolean isPlaying() {
        return _player == null ? false : _player.isPlaying();
    }

    @Override
    public boolean isPlaying(int rid) {
        return getCurrentChapterRid() == rid;
    }

    // 判断当前播放的是否是这本书
    @Override
    public boolean isPlayingBook(int bookId) {
        return getCurrentBookId() == bookId;
    }

    @Override
    public void delAllSong(int bookid) {
        // Stops, then clears the list in place; getCurIndex then reports -1 because the list is
        // empty.
        if (getCurrentBookId() == bookid) {
            stop();
            CurPlaylist list = getPlaylist();
            if (list != null) {
                list.clear();
            }
        }
    }

    @Override
    public void delSongByRid(int bookid, int rid) {
        if (getCurrentBookId() == bookid) {
            // When the deleted item is the current one, the player is asked to move on before the
            // item is removed and delete shifts the cursor.
            if (getCurrentChapterRid() == rid) {
                next();
            }
            getPlaylist().delete(rid);
        }
    }

    @Override
    public int getCurrentChapterRid() {
        CurPlaylist list = getPlaylist();
        return list == null ? -1 : list.getPlayingRid();
    }

    @Override
    public void onDestoy() {
        // A second call returns early because _player was set to null.
        if (_player == null) {
            return;
        }
        _player.onDestroy();
        _player = null;
    }
}

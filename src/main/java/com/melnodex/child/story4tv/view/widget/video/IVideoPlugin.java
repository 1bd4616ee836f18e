/*
 * Callbacks an overlay receives from the player side, covering state changes, position and
 * buffering ticks, titles, errors, seek completion and page pause, plus queries on whether its
 * controls are showing. DuoMvPlugin turns these into page states, and several hooks are left empty
 * there.
 */
package com.melnodex.child.story4tv.view.widget.video;

import android.view.View;

import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.child.story4tv.media.data.PlayState;

public interface IVideoPlugin {
    View getPlugin();

    void onTitleUpdate(String title);

    void onDurationUpdate(int totalTime);

    void onDestroy();

    void appendList(DuoList<CommonBean> list);

    void onBufferingUpdate(int percent);

    void onPlayPositionUpdate(int curTime);

    void onStateChanged(PlayState state);

    void OnVideoSizeChangedListener(int width, int height);

    void setDataList(CommonBean cm, DuoList<? extends CommonBean> list, int pos);

    void onPagePause();

    void onPageResume();

    void onSeekComplete();

    boolean onError(int what, int extra);

    void setVisible(boolean isShow);

    /**
     * DuoMvPlugin skips retry, play/pause and seeking until a player has been set here.
     */
    void setVideoPlayer(IVideoPlayer player);

    void updateMusicInfo(int curPos, CommonBean cm);

    void requestFocus();

    void onShowCtrl();

    boolean isCtrlShow();

    void setDLNA(boolean dlna);

    void onLvCenterEvent();

    void onShowLvKeyEvent();

    void onHideCtrlLv();

    void onShowCtrlLv();

    boolean isCtrlLvShow();

}

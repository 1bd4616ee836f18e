/*
 * Playlist-level actions; DuoMvPlugin calls replay or next when a video completes, depending on
 * single mode.
 */
package com.melnodex.child.story4tv.view.widget.video;

import com.melnodex.child.story4tv.data.SourceType;

public interface IVideoMgr {
    void quit();

    void replay();

    void next();

    void pre();

    void playByIndex(int curIndex);

    void addSeekPos(int i);

    IVideoPlugin registerMgr(IVideoPlayer player,SourceType source);
}

/*
 * Modes for CurPlaylist.getNext: ORDER and CIRCLE wrap forward, SINGLE repeats.
 */
package com.melnodex.child.story4tv.media.data;

public enum PlayMode {
    //播放多首，顺序播放，列表循环
    ORDER,
    CIRCLE,
    // 列表中单首循环
    SINGLE
}

/*
 * Player states, from ad display and preparing through playback, seeking, completion and error.
 */
package com.melnodex.child.story4tv.media.data;

public enum PlayState {
    ADSHOW,
    STOPPED, // 停止
    PAUSED,
    PLAYING, // 播放中
    BUFFERING,  // 缓冲中
    PREPAREING, // 准备中
    PREPARED, // 准备完成
    TRACKEND,
    SEEKING,
    DLOADCOMPELETE,
    ERROR,
    COMPLETED
}

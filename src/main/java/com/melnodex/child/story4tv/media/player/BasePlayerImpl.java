/*
 * Implements IDuoPlayer with fixed answers: isPlaying, next, prev, canSeek and seek return false,
 * getDuration returns 0, getPlayer returns null, and the void methods do nothing. Unlike
 * AudioPlayerImpl it has no shared instance and is created with new.
 */
package com.melnodex.child.story4tv.media.player;

import android.media.MediaPlayer;

import com.melnodex.child.story4tv.media.data.CurPlaylist;

public class BasePlayerImpl implements IDuoPlayer {

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pauseOrResume() {

    }

    @Override
    public boolean next() {
        return false;
    }

    @Override
    public boolean prev() {
        return false;
    }

    @Override
    public boolean canSeek() {
        return false;
    }

    @Override
    public boolean seek(int milsec) {
        return false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void play(CurPlaylist pl) {
    }

    @Override
    public void stop() {

    }

    @Override
    public MediaPlayer getPlayer() {
        // Always null here, so callers that use the MediaPlayer must check for it.
        return null;
    }

    @Override
    public int getDuration() {
        return 0;
    }

}

/*
 * Provides one shared IDuoPlayer through getIns(). Every boolean method returns false, getDuration
 * returns 0 and getPlayer returns null. Each command method has an empty body, so calls change no
 * state and always report that nothing is playing.
 */
package com.melnodex.child.story4tv.media.player;

import android.media.MediaPlayer;

import com.melnodex.child.story4tv.media.data.CurPlaylist;

public class AudioPlayerImpl implements IDuoPlayer {
    private static final String TAG = "AudioPlayerImpl";
    /**
     * Built when the class loads, so getIns() returns this same non-null instance on every call.
     */
    private static AudioPlayerImpl mIns = new AudioPlayerImpl();

    public static AudioPlayerImpl getIns() {
        return mIns;
    }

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
        return null;
    }

    @Override
    public int getDuration() {
        return 0;
    }

}

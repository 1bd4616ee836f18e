/*
 * Declares the playback contract shared by the audio, video and base players: start a CurPlaylist,
 * step through it, pause, seek, stop and tear down, and expose the MediaPlayer and duration.
 */
package com.melnodex.child.story4tv.media.player;

import android.media.MediaPlayer;

import com.melnodex.child.story4tv.media.data.CurPlaylist;

public interface IDuoPlayer {
    boolean isPlaying();

    void pause();

    void resume();

    void pauseOrResume();

    boolean next();

    boolean prev();

    boolean canSeek();

    boolean seek(int milsec);

    void onDestroy();

    void play(CurPlaylist pl);

    void stop();

    MediaPlayer getPlayer();

    int getDuration();
}

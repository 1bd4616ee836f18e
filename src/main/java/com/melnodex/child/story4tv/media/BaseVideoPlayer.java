/*
 * Provides the abstract base for video players. It keeps a lock-guarded playback state that
 * subclasses set through setPlayState, and it posts each real change to the listener on the main
 * thread. Subclasses supply playback, seeking, sizing and display, while the is* queries all read
 * the stored state. stop() defaults to reset().
 */
package com.melnodex.child.story4tv.media;

import android.view.SurfaceHolder;

import com.melnodex.core.thread.DuoThreadPool;

public abstract class BaseVideoPlayer {

    /**
     * The states are ordered so that isPrepared can test >= STATE_PREPARED: prepared, paused,
     * playing and completed all count as prepared.
     */
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_COMPLETED = 5;

    // info 的参数说明
    public static final int MEDIA_INFO_LOG = 0;
    public static final int MEDIA_INFO_BITRATE = 1;
    public static final int MEDIA_INFO_DURATION = 2;
    public static final int MEDIA_INFO_CHANNEL = 3;
    public static final int MEDIA_INFO_SAMPLERATE = 4;
    public static final int MEDIA_INFO_SAMPLEPERFRAME = 5;

    private final Object mPlayStateLock = new Object();
    private int mPlayState = STATE_STOPPED;

    protected boolean mAutoPlay = true;

    protected OnPlayerListener mPlayerListener = null;

    /**
     * The state is swapped under the lock. The listener is then read once into a local and called
     * outside the lock on the main thread. Setting the same state again, e.g. PLAYING to PLAYING,
     * sends no notification.
     */
    public void setPlayState(int playState) {
        int backup;
        synchronized (mPlayStateLock) {
            backup = mPlayState;
            mPlayState = playState;
        }
        final OnPlayerListener listener = mPlayerListener;
        if (backup != playState && listener != null) {
            DuoThreadPool.runInMainThread(new Runnable() {

                @Override
                public void run() {
                    listener.onStateChanged(BaseVideoPlayer.this);
                }
            });
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void stop() {
        reset();
    }

    public abstract boolean play(String fileName);

    public abstract void pause();

    public abstract void resume();

    public abstract void reset();

    public abstract void release();

    public abstract int getCurrentPosition();

    public abstract void seekTo(final int msec);

    public abstract int getDuration();

    public abstract int getBufferPercentage();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void setDisplay(SurfaceHolder surfaceHolder);

    public int getPlayState() {
        synchronized (mPlayStateLock) {
            return mPlayState;
        }

    }

    public boolean isPlaying() {
        return getPlayState() == STATE_PLAYING;
    }

    public boolean isPreparing() {
        return getPlayState() == STATE_PREPARING;
    }

    public boolean isPrepared() {
        return getPlayState() >= STATE_PREPARED;
    }

    public boolean isPaused() {
        return getPlayState() == STATE_PAUSED;
    }

    public boolean isStopped() {
        // Completed counts as stopped here, so a finished player reports both isStopped and
        // isComplete.
        return getPlayState() == STATE_STOPPED || getPlayState() == STATE_COMPLETED;
    }

    public boolean isComplete() {
        return getPlayState() == STATE_COMPLETED;
    }

    public void setPlayerListener(OnPlayerListener listener) {
        mPlayerListener = listener;
    }

    /**
     * Callbacks for player events. onStateChanged is the one this class fires itself, and it is
     * always posted to the main thread.
     */
    public interface OnPlayerListener {

        void onPrepared(BaseVideoPlayer player);

        void onCompletion(BaseVideoPlayer player);

        boolean onError(BaseVideoPlayer player, int what, int extra);

        void onBufferingUpdate(BaseVideoPlayer player, int percent);

        void onVideoSizeChanged(BaseVideoPlayer player, int width, int height);

        void onStateChanged(BaseVideoPlayer player);

        void onInfo(BaseVideoPlayer player, int what, int extra);
    }
}

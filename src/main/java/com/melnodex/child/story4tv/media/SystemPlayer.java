/*
 * Wraps android.media.MediaPlayer as a BasePlayer that prepares each source synchronously. play
 * resets, sets the path and prepares on the calling thread, then either starts or stays paused
 * depending on the auto-play flag. It reports numbered states through setPlayState and notifies
 * the listeners inherited from BasePlayer. MediaPlayer's completion, error and buffering callbacks
 * are forwarded to those same listeners.
 */
package com.melnodex.child.story4tv.media;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.melnodex.base.log.AppLog;
import com.melnodex.media.player.BasePlayer;

public class SystemPlayer extends BasePlayer implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener {
    private static final String TAG = "SystemNetPlayer";

    private MediaPlayer mMediaPlayer;
    private boolean mIsAsync;
    private String mPath;

    /**
     * Creates one MediaPlayer per instance and routes its completion, error and buffering
     * callbacks to this object.
     */
    public SystemPlayer() {
        super();

        mMediaPlayer = new MediaPlayer();

        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
    }

    @Override
    public boolean playAsync(String url) {
        return false;
    }

    /**
     * Holds the exception from the last failed play, readable through getException; a later
     * successful play leaves it unchanged.
     */
    private Exception startExce;
    @Override
    public synchronized boolean play(String path) {
        AppLog.v(TAG, "play " + path);
        mPath = path;
        // Auto-play is copied before reset(), because reset() sets it back to true; without this
        // copy, an earlier setAutoPlay(false) would be lost.
        boolean autoPlay = mAutoPlay;
        reset();
        // Marks the session as synchronous, so onPrepared returns at once if it fires and leaves
        // the state alone.
        mIsAsync = false;
        try {
            mMediaPlayer.setDataSource(path);
            // prepare blocks until the source is ready, so for a network path this call can take a
            // long time on the calling thread.
            mMediaPlayer.prepare();
            // State 2 is set before the prepared listener runs on the calling thread; it then
            // becomes 4 after start, or 3 when auto-play is off.
            setPlayState(2);
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(this);
            }
            if (autoPlay) {
                mMediaPlayer.start();
                setPlayState(4);
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(this, 0, 1);
                }
            } else {
                setPlayState(3);
            }

            return true;
        } catch (Exception e) {
            startExce = e;
            return false;
        }
    }
    public Exception getException(){
        return startExce;
    }

    @Override
    public synchronized void pause() {
        AppLog.v(TAG, "pause");
        // isPlaying here is the override below, which asks MediaPlayer directly rather than
        // reading the stored state.
        if (!isPlaying()) {
            return;
        }
        try {
            mMediaPlayer.pause();
            setPlayState(3);
        } catch (IllegalStateException e) {
            AppLog.printStackTrace(e);
        }
    }

    @Override
    public synchronized void resume() {
        AppLog.v(TAG, "resume");
        // Resumes only when isPaused reports paused, e.g. after pause() or after a play with
        // auto-play off.
        if (!isPaused()) {
            return;
        }
        try {
            mMediaPlayer.start();
            setPlayState(4);
        } catch (IllegalStateException e) {
            AppLog.printStackTrace(e);
        }
    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setMute(boolean isMute) {

    }

    @Override
    public void stop() {
        // MediaPlayer must be prepared again after stop before it can start; play does this
        // through reset.
        mMediaPlayer.stop();
        setPlayState(0);
    }

    @Override
    public void reset() {
        // Because reset restores auto-play to true, setAutoPlay(false) lasts only until the next
        // reset; play keeps it by copying it first.
        mMediaPlayer.reset();
        setPlayState(0);
        setAutoPlay(true);
    }

    @Override
    public void release() {
        mMediaPlayer.release();
        // A null player marks the released state: getDuration, isPlaying and the seek methods
        // check for it, and getCurrentPosition catches the resulting exception.
        mMediaPlayer = null;
        setPlayState(0);
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 when the call fails, including after release.
        try {
            return mMediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Seeks by replaying the stored path from the start and then jumping, so every seek prepares
     * the source again. Playback also starts unless auto-play is off. sysSeekTo seeks the
     * current session without that.
     */
    @Override
    public void seekTo(int msec) {
        try {
            play(mPath);
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.seekTo(msec);
                } catch (IllegalStateException e) {
                    AppLog.printStackTrace(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Seeks within the prepared session without replaying, and leaves the stored state as it is.
     */
    public void sysSeekTo(int msec) {
        try {
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.seekTo(msec);
                } catch (IllegalStateException e) {
                    AppLog.printStackTrace(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getDuration() {
        try {
            // Returns 0 after release or when MediaPlayer rejects the call.
            return (mMediaPlayer != null) ? mMediaPlayer.getDuration() : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            // Reads MediaPlayer's own flag, so a paused or completed source reports false.
            return (mMediaPlayer != null) ? mMediaPlayer.isPlaying() : false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        mMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    public void setDisplay(SurfaceHolder sh) {
        mMediaPlayer.setDisplay(sh);
    }

    public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    public int getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // State 5 is set before the listener runs, so the listener already sees the finished
        // state.
        setPlayState(5);
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AppLog.i(TAG, "onError, what:" + what + " extra:" + extra);
        // Error -38 is absorbed without reaching the error listener. Every path returns true, so
        // MediaPlayer does not go on to call onCompletion.
        if (what == -38) {
            return true;
        } else if (mOnErrorListener != null) {
            mOnErrorListener.onError(this, what, extra);
            return true;
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        AppLog.v(TAG, "onPrepared");
        // Only an asynchronous prepare continues past this point; play prepares synchronously and
        // handles the start itself.
        if (!mIsAsync) {
            return;
        }
        setPlayState(2);
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }
        try {
            if (mAutoPlay) {
                mMediaPlayer.start();
                setPlayState(4);
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(this, 0, 1);
                }
            } else {
                setPlayState(3);
            }
            if (mOnStateChangedListener != null) {
                mOnStateChangedListener.onStateChanged(this);
            }
        } catch (Exception e) {
            AppLog.i(TAG, "play failed!");
            AppLog.printStackTrace(e);
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

}

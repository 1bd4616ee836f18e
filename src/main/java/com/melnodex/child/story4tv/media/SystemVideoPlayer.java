package com.melnodex.child.story4tv.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.MediaController;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.view.utils.SpeedUtils;

import java.io.IOException;

public final class SystemVideoPlayer extends BaseVideoPlayer implements MediaController.MediaPlayerControl {
    private static final String TAG = "SystemVideoPlayer";

    public static SystemVideoPlayer createInstance(){
        return new SystemVideoPlayer();
    }

    // all possible internal states
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_PLAYING = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private Context mContext;
    // settable by the client
    private Uri mUri;

    private SurfaceHolder mSurfaceHolder = null;

    private Surface mSurface = null;

    private int mDuration;
    // mCurrentState is this player's current state.
    // mTargetState is the state that a method caller intends to reach.
    // For instance, regardless of the player's current state,
    // calling pause() intends to bring the object to a target state of STATE_PAUSED.
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    protected boolean isBufferCount = true;
    // All the stuff we need for playing and showing a video
    private int mCurrentBufferPercentage;

    private int mSeekWhenPrepared; // recording the seek position while preparing

    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MyBufferingUpdateListener();
    private MediaPlayer.OnCompletionListener mCompletionListener = new MyCompletionListener();

    private MediaPlayer.OnErrorListener mErrorListener = new MyErrorListener();
    private MediaPlayer mMediaPlayer = null;

    private boolean mCanPause;
    private boolean mCanSeekBack;
    private boolean mCanSeekForward;
    MediaPlayer.OnPreparedListener mPreparedListener = new MyPreparedListener();
    MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MyVideoSizeChangedListener();
    private int mVideoHeight;
    private int mVideoWidth;
    private boolean mErrorHappens;
    private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = null;

    public void setVideoContext(Context context) {
        this.mContext = context;
    }


    /**
     * Compares by reference, so an equal but distinct Context counts as a different one.
     */
    public boolean isInitForContext(Context context){
        return mContext != null && mContext == context;
    }


    private boolean mUseSpeed = false;
    /**
     * 判断系统是否处于播放状态，初始化并且没有错误、idle、待播放
     *
     * @return 是否播放中
     */
    private boolean isInPlaybackState() {
        // PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count as playable; ERROR, IDLE,
        // PREPARING and a null player do not.
        return (mMediaPlayer != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }

    /**
     * Opening needs a URI, a context and either a SurfaceHolder or a Surface; until all are set
     * this returns silently and setVideoURI, setDisplay or setSurface retries it once the missing
     * part arrives.
     */
    private void openVideo() {
        if (mUri == null || (mSurfaceHolder == null && mSurface == null) || mContext == null) {
            // not ready for playback just yet, will try again later
            return;
        }
        // release(false) drops any previous MediaPlayer but keeps mTargetState, so a start() or
        // pause() issued before the surface existed is still recorded after reopening.
        release(false);
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mDuration = -1;
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mCurrentBufferPercentage = 0;
            mMediaPlayer.setDataSource(mContext, mUri);
            // A SurfaceHolder takes precedence over a bare Surface when both are set.
            if( mSurfaceHolder != null ) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }else{
                mMediaPlayer.setSurface(mSurface);
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            if( mSeekCompleteListener != null )
                mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            mMediaPlayer.prepareAsync();
            // we don't set the target state here either, but preserve the
            // target state that was there before.
            mCurrentState = STATE_PREPARING;
            setPlayState(mCurrentState);
        } catch (IOException ex) {
            Log.w(TAG, "Unable to open content: " + mUri, ex);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            setPlayState(STATE_ERROR);
            // MEDIA_ERROR_UNKNOWN with extra 0 does not match the (-1, 0) early return in
            // MyErrorListener, so open failures always reach the error state and mPlayerListener.
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "Unable to open content: " + mUri, ex);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            setPlayState(STATE_ERROR);
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (Exception e) {
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            setPlayState(STATE_ERROR);
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void release(boolean cleartargetstate) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            }catch(Exception e){
                e.printStackTrace();
            }
            try {
                mMediaPlayer.release();
            }catch(Exception e){
            }

            mMediaPlayer = null;
            // STATE_IDLE makes every playback query return its default until a new player is
            // prepared.
            mCurrentState = STATE_IDLE;
            if (cleartargetstate) {
                mTargetState = STATE_IDLE;
            }
            AppLog.d(TAG, "release, set play state : idle");
            setPlayState(mCurrentState);
        }

    }

    public void setVolume(float v) {
        if (mMediaPlayer != null)
            mMediaPlayer.setVolume(v, v);
    }
    /**
     * Check whether the pause operation is allowed.
     *
     * @return true if the video allows the pause operation; false otherwise.
     */
    @Override
    public boolean canPause() {
        return mCanPause;
    }
    /**
     * Check whether seeking backwards is allowed
     *
     * @return True if the media player can seek backwards (such as from the end of the file
     * to the beginning).
     */
    @Override
    public boolean canSeekBackward() {
        return mCanSeekBack;
    }
    /**
     * Check whether the MediaPlayer can seek forwards
     *
     * @return true if the MediaPlayer can seek forwards (such as from the beginning of the
     * file to the end).
     */
    @Override
    public boolean canSeekForward() {
        return mCanSeekForward;
    }
    /**
     * Get the percentage of the content that has been downloaded. This method can be
     * used for streamed content on view the download progress.
     *
     * @return The percentage of the content that has been downloaded. The range of value is from
     * 0 to 100.
     */
    @Override
    public int getBufferPercentage() {
        if (mMediaPlayer != null) {
            return mCurrentBufferPercentage;
        }
        return 0;
    }

    /**
     * @return The current position in milliseconds.
     */
	@Override
	public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Returns the total duration in milliseconds.
     *
     * @return returns -1 if no duration is available.
     */
	@Override
	public int getDuration() {
		// A positive duration is cached until playback leaves the playable states; outside them
		// the result is -1.
		if (isInPlaybackState()) {
            if (mDuration > 0) {
                return mDuration;
            }
            mDuration = mMediaPlayer.getDuration();
            return mDuration;
        } else {
            mDuration = -1;
        }
        return mDuration;
    }

    /**
     * Returns true if the media player is playing; false when the media
     * player is paused or stopped.
     */
	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

    /**
     * 暂停播放
     */
	@Override
	public void pause() {
        if (isInPlaybackState()) {
            if (mMediaPlayer.isPlaying()) {
                try {
                    // In speed mode playback runs through PlaybackParams, so pausing sets speed 0
                    // rather than calling pause(); start() then resumes by setting a nonzero
                    // speed.
                    if(mUseSpeed) {
                        mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(0f));
                    }else{
                        mMediaPlayer.pause();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                mCurrentState = STATE_PAUSED;
                AppLog.d(TAG, "pause, set play state : paused");
                setPlayState(mCurrentState);
            }
        }
        // The target is set even when nothing can be paused yet, so callers can read the intent
        // through getTargetState().
        mTargetState = STATE_PAUSED;
    }

    public int getTargetState() {
        return mTargetState;
    }


    /**
     * fix height and ajust the newSize for the video from mediaplayer
     * 播放界面长宽计算
     *
     * @param desiredSize 接受length
     * @param measureSpec 原来的length
     * @return 返回output
     */
    public int resolveAdjustedSize(int desiredSize, int measureSpec) {
        // Example: desiredSize 1280 gives 1280 for UNSPECIFIED, 720 for AT_MOST 720 and 1080 for
        // EXACTLY 1080.
        int result = desiredSize;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        switch (specMode) {
            case View.MeasureSpec.UNSPECIFIED:
                result = desiredSize;
                break;
            case View.MeasureSpec.AT_MOST:
                int specSize = View.MeasureSpec.getSize(measureSpec);
                result = Math.min(desiredSize, specSize);
                break;
            case View.MeasureSpec.EXACTLY:
                result = View.MeasureSpec.getSize(measureSpec);
        }
        return result;

    }

    /**
     * 媒体跳转
     * @param msec 跳转所在的时间值
     */
	@Override
	public void seekTo(int msec) {
        if (isInPlaybackState()) {
            try{
                mMediaPlayer.seekTo(msec);
            }catch(Exception e){
                e.printStackTrace();
            }
            mSeekWhenPrepared = 0;
        } else {
            // Not playable yet: remember the position for the next start(); a later call
            // overwrites it and setVideoURI resets it to 0.
            mSeekWhenPrepared = msec;
        }
    }

    
	
	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener){
		mSeekCompleteListener=listener;
	}
	
	public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }
    /**
     * Sets video URI
     *
     * @param uri the URI of the video.
     */
    public void setVideoURI(Uri uri) {
        mUri = uri;
        mSeekWhenPrepared = 0;
        openVideo();
    }

    public void setSpeed(){
        start(true);
    }

    @Override
    public void start(){
        start(false);
    }
    /**
     * @param fromSpeed 是否不检测加速状态
     */
	public void start(boolean fromSpeed) {
        if (isInPlaybackState()) {
            // A seek requested while not yet playable is applied here, on the first start() after
            // preparing, not in onPrepared.
            if (mSeekWhenPrepared > 0) {
                seekTo(mSeekWhenPrepared);
            }
            try {
                // Speed mode is used only when SpeedUtils is enabled and either a non-normal speed
                // is selected or the call comes from setSpeed(); otherwise plain start() is used.
                mUseSpeed = SpeedUtils.enable() && (SpeedUtils.getVideoSpeed() != VideoSpeed.NORMAL || fromSpeed);
                if(mUseSpeed){
                    mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(SpeedUtils.getVideoSpeed().getSpeed()));
                }else{
                    mMediaPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCurrentState = STATE_PLAYING;
            AppLog.d(TAG, "start play, set play state : playing");
            setPlayState(mCurrentState);
        }
        // Called before onPrepared this only records the intent; the state changes to PLAYING on a
        // start() made once prepared.
        mTargetState = STATE_PLAYING;
    }

    public void stopPlayback() {
        release(true);

    }
    /**
     * @return the height of the video from mediaplayer.
     */
	@Override
	public int getVideoHeight() {
		return mVideoHeight;
	}

    /**
     * @return the width of the video from  mediaplayer.
     */
	@Override
	public int getVideoWidth() {
		return mVideoWidth;
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
        // A null holder releases the player and clears the target state; a non-null one (re)opens
        // the current URI.
        mSurfaceHolder = holder;
        if( holder != null ) {
            openVideo();
        }else{
            release();
        }
    }

    public void setSurface(Surface surface){
        mSurface = surface;
        if( surface != null ) {
            openVideo();
        }else{
            release();
        }
    }

    /**
     * 继续播放视频
     */
	@Override
	public void resume() {
		start();
	}
    /**
     * 设置主播放器视频的播放URL（初次开始播放），并且播放，顺序：play->setVideoPath->start
     *
     * @param videoUri 待播放URL
     * @return always true
     */
	@Override
	public boolean play(String videoUri) {
        // reset() stops the previous player first, so the new URI always starts from a fresh
        // MediaPlayer and STATE_PREPARING.
        reset();
		setVideoPath(videoUri);
		start();
		return true;
	}

	@Override
	public void reset() {
		mErrorHappens = false;
		stopPlayback();			
		setAutoPlay(true);
	}
	
	class MyPreparedListener implements MediaPlayer.OnPreparedListener {

		public void onPrepared(MediaPlayer mp) {
			mCurrentState = STATE_PREPARED;
			AppLog.d(TAG, "onPrepared, set play state : prepared");

            setPlayState(mCurrentState);
			// Pause and both seek directions are enabled only once prepared and are never turned
			// off again.
			mCanPause = mCanSeekBack = mCanSeekForward = true;
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();

            if (mPlayerListener != null) {
                mPlayerListener.onPrepared(SystemVideoPlayer.this);
            }
		}
	}

	class MyVideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {

        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            try {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                if (mPlayerListener != null) {
                    mPlayerListener.onVideoSizeChanged(SystemVideoPlayer.this, width, height);
                }
            }catch(Exception e){}
		}
	}

	
	@Override
	public int getAudioSessionId() {
		return 0;
	}	
	
	/**
     * MediaPlayer调用onError时,在参数中有错误类型what和extra 
	 * @see android.media.MediaPlayer.OnErrorListener
	 */
	class MyErrorListener implements MediaPlayer.OnErrorListener {
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
            AppLog.d(TAG, "onError: " + framework_err + "," + impl_err);
			// 如果是什么都没有就直接返回了
			if (framework_err == -1 && impl_err == 0) {
                AppLog.d(TAG, "onError 1, return true");
				return true;
			}

			mCurrentState = STATE_ERROR;
            setPlayState(mCurrentState);
            AppLog.d(TAG, "onError, set play state : error");

            mTargetState = STATE_ERROR;

            if (mPlayerListener != null && mPlayerListener.onError(SystemVideoPlayer.this, framework_err, impl_err)) {
                AppLog.d(TAG, "onError 2, return true");
                return true;
            }

            // Returning false makes MediaPlayer call onCompletion next, so MyCompletionListener
            // also runs after an unhandled error and replaces STATE_ERROR with
            // STATE_PLAYBACK_COMPLETED.
            AppLog.d(TAG, "onError 3, return false, will cause oncompletion");
			mErrorHappens = true;
			return false;	
		}

	}
	
	class MyCompletionListener implements MediaPlayer.OnCompletionListener {
		public void onCompletion(MediaPlayer mp) {
            int duration = getDuration();
            AppLog.d(TAG, "onCompletion, 收到播放完毕的通知, curpos:" + getCurrentPosition() + ",duration:" + duration);
			mCurrentState = STATE_PLAYBACK_COMPLETED;
            AppLog.d(TAG, "onCompletion listener, set play state : completed");
            setPlayState(mCurrentState);
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mPlayerListener != null) {
                mPlayerListener.onCompletion(SystemVideoPlayer.this);
            }
        }
	}
	
	class MyBufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			mCurrentBufferPercentage = percent;
            if (mPlayerListener != null) {
                mPlayerListener.onBufferingUpdate(SystemVideoPlayer.this, percent);
            }
		}
	}

	@Override
	public void release() {
	    release(true);
	}		

}

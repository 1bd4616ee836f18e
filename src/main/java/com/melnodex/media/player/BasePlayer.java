/*
 * Defines the abstract contract for a media player: subclasses supply playback, seeking, volume
 * and release, while the base class tracks one play state and holds the callback listeners. The
 * state is an int behind its own lock; setPlayState swaps it and, when it really changes, tells
 * the state listener. The is* queries all derive from that state, with isRealComplete also
 * comparing position and duration. stop calls the subclass's reset before marking the player
 * stopped, and fade steps the volume in five increments through setVolume.
 */
package com.melnodex.media.player;

public abstract class BasePlayer {
    
    public static final int MEDIA_INFO_LOG = 0;
    public static final int MEDIA_INFO_BITRATE = 1;
    public static final int MEDIA_INFO_DURATION = 2;
    public static final int MEDIA_INFO_CHANNEL = 3;
    public static final int MEDIA_INFO_SAMPLERATE = 4;
    public static final int MEDIA_INFO_SAMPLEPERFRAME = 5;
    
    /**
     * States run 0 to 5 in lifecycle order, each one above the last; isPrepared relies on this
     * order.
     */
    public static final int STATE_STOPPED = 0;
    
    public static final int STATE_PREPARING = STATE_STOPPED + 1;
    
    public static final int STATE_PREPARED = STATE_PREPARING + 1;
    
    public static final int STATE_PAUSED = STATE_PREPARED + 1;

    public static final int STATE_PLAYING = STATE_PAUSED + 1;
    
    public static final int STATE_COMPLETED = STATE_PLAYING + 1;
    
    /**
     * Guards only mPlayState; the listener fields and mAutoPlay are read and written without it.
     */
    private final Object    mPlayStateLock = new Object();
    private int mPlayState = STATE_STOPPED;
    
    public abstract boolean play(String url);
    public abstract boolean playAsync(String url);
    
    public void setAutoPlay(boolean autoPlay){
        mAutoPlay = autoPlay;
    }
    
    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract void pause();

    public abstract void reset();

    public abstract void resume();

    public abstract void seekTo(int msec);
    
    public abstract void setLooping(boolean looping);

    public abstract void setVolume(float leftVolume, float rightVolume);

    public abstract void setMute(boolean muted);

    public abstract int getVolume();
    
    public abstract void release();
    
    public void stop(){
        // reset runs first, so a state listener sees a player already reset; no callback fires if
        // the state was already stopped.
        reset();
        setPlayState(STATE_STOPPED);
    }
    
    public interface OnPreparedListener {
        void onPrepared(BasePlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(BasePlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(BasePlayer mp, int what, int extra);
    }
    
    public static interface OnStateChangedListener{
        void onStateChanged(BasePlayer player);
    }
    
    public interface OnInfoListener {
        /**
         * Called to indicate an info or a warning.
         */
        void onInfo(BasePlayer mp, int what, int extra);
    }
    
    public interface OnBufferingUpdateListener {

        void onBufferingUpdate(BasePlayer mp, int percent);
    }

    
    public int getPlayState() {
        synchronized (mPlayStateLock){
            return mPlayState;
        }
    }
    
    public void setPlayState(int state){
        int lastState;
        synchronized (mPlayStateLock) {
            // Reading and replacing in one locked step makes the comparison below use exactly the
            // state that was overwritten.
            lastState = mPlayState;
            mPlayState = state;
        }
        
        // The listener runs outside the lock, on the calling thread; setting the same state again
        // makes no callback.
        if(lastState != state) {
            if(mOnStateChangedListener != null) {
                mOnStateChangedListener.onStateChanged(this);
            }
        }
    }
    
    public boolean isPlaying(){
        return getPlayState() == STATE_PLAYING;
    }
    
    public boolean isPreparing(){
        return getPlayState() == STATE_PREPARING;
    }
    
    public boolean isPrepared(){
        // True for prepared, paused, playing and completed; false for stopped and preparing.
        return getPlayState() >= STATE_PREPARED;
    }
    
    public boolean isPaused(){
        return getPlayState() == STATE_PAUSED;
    }
    
    public boolean isStopped() {
        return getPlayState() == STATE_STOPPED || getPlayState() == STATE_COMPLETED;
    }
    
    public boolean isComplete(){
        return getPlayState() == STATE_COMPLETED;
    }
    
    public boolean isRealComplete(){
        boolean bIsCompleted = isComplete();
        int cp = getCurrentPosition();
        int duration = getDuration();
        int subval = Math.abs(cp - duration);
        // && binds tighter than ||, so the result needs the completed state plus either a position
        // within 5000 of the duration or a position of 0; e.g. completed at 176000 of 180000
        // leaves a gap of 4000 and gives true, while completed at 100000 gives false.
        return bIsCompleted && subval < 5000 || (bIsCompleted && 0 == cp);
    }
    
    /**
     * 分5步将音量从起始值渐变到目标值
     */
    public void fade(float fromVolume, float toVolute){
        // When not playing, the volume jumps to the target with no stepping.
        if( !isPlaying()){
            setVolume(toVolute, toVolute);
            return;
        }
        float volStep = toVolute - fromVolume;
        // A total change under 0.01 leaves the volume untouched.
        if( Math.abs(volStep) < 0.01f) return ;
        // e.g. from 0.2 to 1.0 each step is 0.16, setting 0.36, 0.52, 0.68, 0.84 and 1.0, give or
        // take float rounding.
        volStep /= 5;
        float v = fromVolume;
        long sleepTime = 50;
        // Sleep time drops by 10, 20, then 30 ms (50, 40, 20, then -10); steps whose sleep time
        // is not positive run without a pause.
        for(int i = 0 ; i < 5; ++i) {
            v += volStep;
            setVolume(v, v);
            try {
                if (sleepTime > 0) Thread.sleep(sleepTime);
                sleepTime -= (i + 1) * 10;
            } catch (InterruptedException e) {
                // An interrupt ends the fade early at the last volume set.
                break;
            }
        }
    }
    
    /** The on prepared listener. */
    protected OnPreparedListener        mOnPreparedListener   = null;

    /** The on completion listener. */
    protected OnCompletionListener      mOnCompletionListener = null;

    /** The on error listener. */
    protected OnErrorListener           mOnErrorListener      = null;
    
    /**
     * Of the listener fields, only this one is invoked by the base class, from setPlayState.
     */
    protected OnStateChangedListener mOnStateChangedListener = null;
    
    protected OnInfoListener      mOnInfoListener      = null;
    
    protected OnBufferingUpdateListener  mOnBufferingUpdateListener = null;
    
    protected boolean mAutoPlay = true;
    
    /**
     * Register a callback to be invoked when the media is prepared to be
     * called.
     *
     * @param l
     *            the callback to be invoked.
     */
    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    /**
     * Register a callback to be invoked when the media file is completed
     * playing to the end.
     *
     * @param l
     *            the callback to be invoked.
     */
    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    /**
     * Register a callback to be invoked when media error occurred.
     *
     * @param l
     *            the callback to be invoked.
     */
    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }
    
    public void setOnStateChangedListener(OnStateChangedListener l){
        mOnStateChangedListener = l;
    }
    
    public void setOnInfoListener( OnInfoListener l){
        mOnInfoListener = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l){
        mOnBufferingUpdateListener = l;
    }

}

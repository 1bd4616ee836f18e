/*
 * Full-screen player that the DLNA renderer launches to show a cast video in a VideoView, with an
 * overlay plugin for title, progress and controls. The launching intent supplies a DLNAVideo whose
 * URL plays at once; afterwards the activity reacts to remote-control keys and to the PLAY, PAUSE,
 * STOP and SEEK broadcasts from AVTransportService. While playing, a one-second loop pushes
 * duration and position into AVTransportService's static position info and into the plugin. Play,
 * pause and destroy update the shared transport state, so control points see what the screen
 * shows. Completion or a playback error finishes the activity.
 */
package com.melnodex.child.story4tv.dlna.dmr;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.SourceType;
import com.melnodex.child.story4tv.media.VideoSpeed;
import com.melnodex.child.story4tv.media.data.PlayState;
import com.melnodex.child.story4tv.thirdparty.umeng.UmengUtils;
import com.melnodex.child.story4tv.view.widget.video.DuoMvPlugin;
import com.melnodex.child.story4tv.view.widget.video.IVideoMgr;
import com.melnodex.child.story4tv.view.widget.video.IVideoPlayer;
import com.melnodex.child.story4tv.view.widget.video.IVideoPlugin;

import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.TransportState;

public class DLNAVideoPlayerActivity extends FragmentActivity implements
        IVideoMgr, IVideoPlayer,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {
    /**
     * Records in onPause whether the video was playing so onResume restarts only a running video;
     * starting true lets the first onResume start playback as well.
     */
    private boolean mPlayWhenBack = true;

    private VideoView videoView;
    private DLNAVideo dlnaVideo;

    /**
     * Milliseconds per D-pad rewind or forward press, and also the margin kept before the end when
     * a remote seek is clamped.
     */
    private static final int FORWARD_STEP = 5000; // 5 seconds

    private IVideoPlugin mPlugin;

    private DLNABroadcastReceiver mDLNABroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the player show over the lock screen and keep the display on while the
        // video plays; wakeUp additionally lights a screen that is off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );
        wakeUp(this);
        setContentView(R.layout.activity_dlna_player);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
        // The plugin view is added after the layout's existing children so it draws above them,
        // filling the container.
        mPlugin = getPlugin();
        RelativeLayout layout = findViewById(R.id.containerView);
        final int childCount = layout.getChildCount();
        layout.addView(mPlugin.getPlugin(), childCount, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        ));
        mPlugin.setDLNA(true);
        mPlugin.setVideoPlayer(this);
        videoView = (VideoView) findViewById(R.id.video);
        //监听视频播放完毕的事件
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        // The launching intent must carry a DLNAVideo extra; playback starts here, before the
        // receiver is registered.
        getDLNAVideoFromIntent(getIntent());
        mPlugin.onStateChanged(PlayState.PREPAREING);
        mDLNABroadcastReceiver = new DLNABroadcastReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(AVTransportService.PLAY);
        filter.addAction(AVTransportService.PAUSE);
        filter.addAction(AVTransportService.SEEK);
        filter.addAction(AVTransportService.STOP);
        // Registered for the four AVTransportService actions and unregistered in onDestroy.
        registerReceiver(mDLNABroadcastReceiver, filter);
        // Reported as PLAYING from creation, before onPrepared fires.
        AVTransportService.setTransportState(TransportState.PLAYING);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getDLNAVideoFromIntent(intent);
    }

    /**
     * Loads and starts the video from an intent, replacing any current one. The pending progress
     * callback is removed, and onPrepared reposts it once the new source is ready.
     */
    private void getDLNAVideoFromIntent(Intent intent) {
        dlnaVideo = (DLNAVideo) intent.getSerializableExtra(AVTransportService.DLNAVideo);
        videoView.setVideoPath(dlnaVideo.url);
        videoView.start();
        videoView.removeCallbacks(mShowProgress);
        mPlugin.onTitleUpdate(dlnaVideo.name);
        mPlugin.onDurationUpdate(dlnaVideo.duration);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: // 调高手机系统媒体音量
                AudioManager audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:// 后退
                // Rewinds only if the result stays above zero; at 3000 ms the press does nothing
                // rather than seeking to the start.
                int rewindPos = videoView.getCurrentPosition() - FORWARD_STEP;
                if (rewindPos > 0) {
                    seekTo(rewindPos);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:// 前进
                int forwardPos = videoView.getCurrentPosition() + FORWARD_STEP;
                // Moves forward only while the target stays before the end; at 58000 ms of a 60000
                // ms video the press is ignored.
                if (forwardPos < videoView.getDuration()) {
                    seekTo(forwardPos);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                playOrPause();
                return true;
            case KeyEvent.KEYCODE_MENU:
                mPlugin.onShowCtrl();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayWhenBack) {
            videoView.start();
        }
        UmengUtils.Ins_Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtils.Ins_Analytics.onPause(this);
        // The assignment stores whether the video was playing before pausing it, which onResume
        // then reads.
        if (mPlayWhenBack = videoView.isPlaying()) {
            videoView.pause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marking STOPPED after releasing the player lets control points see the renderer as idle;
        // removing mShowProgress ends the one-second loop before the view goes away.
        videoView.stopPlayback();
        AVTransportService.currentTransportInfo = new TransportInfo(TransportState.STOPPED);
        videoView.removeCallbacks(mShowProgress);
        unregisterReceiver(mDLNABroadcastReceiver);
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * Both registerMgr overloads return the single lazily created plugin.
     */
    public IVideoPlugin registerMgr(IVideoPlayer mgr, SourceType type) {
        return getPlugin();
    }

    /**
     * quit, and stop which delegates to it, release the player and close the activity.
     */
    public void quit() {
        videoView.stopPlayback();
        finish();
    }

    public void playOrPause() {
        if (videoView.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void stop() {
        quit();
    }

    /**
     * play and pause keep three things in step: the VideoView, the overlay plugin and the
     * transport state that control points read.
     */
    private void play() {
        videoView.start();
        mPlugin.onStateChanged(PlayState.PLAYING);
        AVTransportService.setTransportState(TransportState.PLAYING);
    }

    private void pause() {
        videoView.pause();
        mPlugin.onStateChanged(PlayState.PAUSED);
        AVTransportService.setTransportState(TransportState.PAUSED_PLAYBACK);
    }


    @Override
    public int getDuration() {
        return videoView.getDuration();
    }

    @Override
    public boolean seekTo(int msec) {
        // The target is written to the plugin and to AVTransportService's RelTime at once, so a
        // position query right after a seek shows it before the next progress tick.
        mPlugin.onPlayPositionUpdate(msec);
        videoView.seekTo(msec);
        AVTransportService.setCurrentPositionInfo(videoView.getDuration(), msec);
        return true;
    }

    @Override
    public int getPlayProgress() {
        return videoView.getCurrentPosition();
    }


    @Override
    public void addSeekPos(int pos) {

    }

    @Override
    public void onPageResume(boolean isOpenBuyVip) {

    }

    @Override
    public void onPagePause() {

    }

    public IVideoPlugin registerMgr(IVideoMgr mgr, SourceType type) {
        return getPlugin();
    }

    private IVideoPlugin getPlugin() {
        if (mPlugin == null) {
            mPlugin = new DuoMvPlugin(this, this);
        }
        return mPlugin;
    }

    @Override
    public void requestFocus() {
    }

    @Override
    public void playByIndex(int index) {
        // Don't support it
    }

    @Override
    public void updateSpeed(VideoSpeed speed) {
    }

    @Override
    public void retryPlay() {
    }

    @Override
    public boolean isOpenBuyVip() {
        return false;
    }

    @Override
    public void next() {
    }

    @Override
    public void pre() {
    }

    @Override
    public void replay() {
    }

    @Override
    public void loadMVUrl() {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reporting a position equal to the duration lets control points see the track reached its
        // end before the activity closes.
        int duration = videoView.getDuration();
        AVTransportService.setCurrentPositionInfo(duration, duration);
        finish();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error handled, so VideoView does not also call onCompletion.
        finish();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPlugin.onStateChanged(PlayState.PLAYING);
        // The progress loop starts only once the source is prepared, when duration and position
        // are meaningful.
        videoView.post(mShowProgress);
    }

    /**
     * Runs on the VideoView's handler and reposts itself every 1000 ms until it is removed in
     * onDestroy or getDLNAVideoFromIntent.
     */
    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            final int duration = videoView.getDuration();
            final int position = videoView.getCurrentPosition();
            AVTransportService.setCurrentPositionInfo(duration, position);
            mPlugin.onPlayPositionUpdate(position);
            videoView.postDelayed(mShowProgress, 1000);
        }
    };

    private class DLNABroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (AVTransportService.PLAY.equals(action)) {
                play();
            } else if (AVTransportService.PAUSE.equals(action)) {
                pause();
            } else if (AVTransportService.STOP.equals(action)) {
                // STOP ends the session outright; onDestroy then records STOPPED.
                videoView.stopPlayback();
                finish();
            } else if (AVTransportService.SEEK.equals(action)) {
                // The extra is in milliseconds; -1 marks a missing value, which is ignored.
                int seekTo = intent.getIntExtra("position", -1);
                if (seekTo >= 0) {
                    // Targets inside the last 5 s are pulled back so playback does not end at
                    // once: with a 60000 ms duration, 58000 becomes 55000, and for a 3000 ms video
                    // the result is 0.
                    if (videoView.getDuration() > 0 && seekTo > videoView.getDuration() - FORWARD_STEP) {
                        seekTo = Math.max(0, videoView.getDuration() - FORWARD_STEP);
                    }
                    seekTo(seekTo);
                }
            }
        }
    }

    private void wakeUp(Context c) {
        PowerManager pM = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
        // The flag holds true when the screen is off: isInteractive is checked on API 20 and
        // later, isScreenOn before that.
        final boolean isScreenOn = Build.VERSION.SDK_INT >= 20 ? !pM.isInteractive() : !pM.isScreenOn();
        if (isScreenOn) {
            @SuppressLint("InvalidWakeLockTag")
            PowerManager.WakeLock wl = pM.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire; the lock is released at once,
            // leaving FLAG_KEEP_SCREEN_ON to keep it lit.
            wl.acquire();
            wl.release();
        }
    }
}

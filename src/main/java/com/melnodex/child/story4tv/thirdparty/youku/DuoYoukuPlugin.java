/*
 * Connects a media player delegate to the app's player controls and to a PlayerStatusView that the
 * hosting activity supplies, so the activity must implement both PlayerController and
 * PlayerStatusHost. User actions such as toggle, seek, replay, retry, next and previous drive
 * mMediaPlayerDelegate. Player callbacks for loading, buffering, seeking, completion, video info
 * and errors update a shared set of flags and then post task objects to the UI thread. Flags like
 * loaded, errorOccurred, videoInfoFailed, hasStartedPlaying and retryCount carry state between
 * callbacks. They decide whether later callbacks are ignored, how retryPlay restarts, and whether
 * an error triggers an automatic retry.
 */
package com.melnodex.child.story4tv.thirdparty.youku;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.baseproject.utils.Util;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.task.TaskRunner;
import com.melnodex.child.story4tv.bean.MediaItem;
import com.melnodex.child.story4tv.bean.SourceType;
import com.melnodex.child.story4tv.media.data.PlayList;
import com.melnodex.child.story4tv.media.data.PlayState;
import com.melnodex.child.story4tv.media.manager.PlayManager;
import com.melnodex.child.story4tv.view.widget.player.PlayerController;
import com.melnodex.child.story4tv.view.widget.player.PlayerStatusHost;
import com.melnodex.child.story4tv.view.widget.player.PlayerStatusView;
import com.melnodex.common.util.StringUtil;
import com.melnodex.core.log.AppLog;
import com.melnodex.core.ui.ToastHelper;
import com.youku.player.base.GoplayException;
import com.youku.player.base.Orientation;
import com.youku.player.base.YoukuBasePlayerManager;
import com.youku.player.goplay.Profile;
import com.youku.player.module.VideoCacheInfo;
import com.youku.player.plugin.PluginOverlay;
import com.youku.player.ui.interf.IMediaPlayerDelegate;
import com.youku.player.util.DetailMessage;
import com.youku.player.util.PlayerUtil;

/**
 * 播放基本界面
 */
public class DuoYoukuPlugin extends PluginOverlay implements
        PlayerController, DetailMessage {
    Activity activity;
    PlayerStatusView statusView;
    /**
     * Set by onErrorListener once automatic retries are used up; while true, completion and
     * loading callbacks are dropped. retryPlay and onLoadedListener clear it.
     */
    private boolean errorOccurred;
    /**
     * Set by onVideoInfoGetFail and cleared by onVideoInfoGetted; retryPlay uses it to choose
     * between restarting the delegate and requesting the video again by vid.
     */
    private boolean videoInfoFailed = false;
    boolean prepared = false;

    /**
     * True only between onLoadedListener and the next video change, completion or navigation;
     * back() restores play state only while it is true.
     */
    boolean loaded = false;
    /**
     * Captured in onPause and read by back(); it starts as true, so a back() before any pause
     * resumes playback.
     */
    private boolean wasPlayingOnPause = true;
    /**
     * Count of automatic error retries for the current item; onErrorListener caps it at 2 and
     * resetPlayState puts it back to 0.
     */
    private int retryCount = 0;
    /**
     * Cleared per video by resetForVideoChange and set on the first onRealVideoStart, so
     * PlayManager.onPlayStarted fires once per video and error retries stop after playback has
     * begun.
     */
    private boolean hasStartedPlaying = false;
    private PlayerController playerListener;
    private YoukuBasePlayerManager playerManager;

    public DuoYoukuPlugin(YoukuBasePlayerManager playerManager,
            IMediaPlayerDelegate mMediaPlayerDelegate) {
        super(playerManager.getBaseActivity(), mMediaPlayerDelegate);
        this.playerManager = playerManager;
        this.activity = playerManager.getBaseActivity();
        // Both casts throw ClassCastException unless the base activity implements PlayerController
        // and PlayerStatusHost; next and previous are handed to this activity.
        playerListener = (PlayerController) activity;
        statusView = ((PlayerStatusHost) activity).createStatusView(
                this, SourceType.Youku);
    }

    @Override
    public void retryPlay() {
        // Cleared before the network check, so completion and loading callbacks are accepted again
        // even when the retry stops for lack of network.
        errorOccurred = false;
        if (!Util.hasInternet()) {
            PlayerUtil.showTips(R.string.player_tips_no_network);
            return;
        }
        if (mMediaPlayerDelegate != null) {
            // With video info obtained, the delegate is restarted in place: release, mark first
            // unloaded, start, retry, then show preparing. After a failed info fetch the video is
            // requested again, by videoInfo's vid if present, else by nowVid. If neither exists,
            // nothing happens.
            if (!videoInfoFailed) {
                mMediaPlayerDelegate.release();
                mMediaPlayerDelegate.setFirstUnloaded();
                mMediaPlayerDelegate.start();
                mMediaPlayerDelegate.retry();
                statusView.setPlayState(PlayState.PREPAREING);
            } else {
                if (mMediaPlayerDelegate != null
                        && mMediaPlayerDelegate.videoInfo != null) {
                    mMediaPlayerDelegate.playVideo(mMediaPlayerDelegate.videoInfo
                            .getVid());
                    mMediaPlayerDelegate.setFirstUnloaded();
                } else {
                    if (!TextUtils.isEmpty(mMediaPlayerDelegate.nowVid)) {
                        mMediaPlayerDelegate.playVideo(mMediaPlayerDelegate.nowVid);
                        mMediaPlayerDelegate.setFirstUnloaded();
                    }
                }
            }
        }
    }

    @Override
    public void togglePlay() {
        if (mMediaPlayerDelegate != null) {
            // Only the pause branch sets a status; after start, PLAYING is shown when
            // onRealVideoStart arrives.
            if (mMediaPlayerDelegate.isPlaying()) {
                mMediaPlayerDelegate.pause();
                statusView.setPlayState(PlayState.PAUSED);
            } else {
                mMediaPlayerDelegate.start();
            }
        }
    }

    @Override
    public void playNext() {
        // Clears end state, disables orientation and zeroes retryCount before pausing, so the next
        // item gets fresh retries; the host activity chooses the item.
        resetPlayState();
        mMediaPlayerDelegate.pause();
        if (playerListener != null) {
            playerListener.playNext();
        }
    }

    @Override
    public void playPrevious() {
        resetPlayState();
        mMediaPlayerDelegate.pause();
        if (playerListener != null) {
            playerListener.playPrevious();
        }
    }

    @Override
    public void replay() {
        if (mMediaPlayerDelegate != null) {
            // Release and first-unloaded come first. onVideoInfoGetted then clears loaded and
            // videoInfoFailed and posts its UI task before playback restarts. Progress is zeroed
            // and the player is sought to 0 before resetPlayState zeroes the retry count.
            mMediaPlayerDelegate.release();
            mMediaPlayerDelegate.setFirstUnloaded();
            onVideoInfoGetted();
            mMediaPlayerDelegate.start();
            if (mMediaPlayerDelegate.videoInfo != null) {
                mMediaPlayerDelegate.videoInfo.setProgress(0);
            }

            mMediaPlayerDelegate.seekTo(0);
            resetPlayState();
        }
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayerDelegate != null && mMediaPlayerDelegate.isPlaying();
    }

    @Override
    public boolean seekTo(int time) {
        if (mMediaPlayerDelegate == null) {
            return false;
        }
        if (mMediaPlayerDelegate.videoInfo != null) {
            mMediaPlayerDelegate.videoInfo.setProgress(time);
        }

        if (!mMediaPlayerDelegate.isPlaying()) {
            resumePlayback();
        }

        mMediaPlayerDelegate.seekTo(time);
        return true;
    }

    /**
     * While an ad is showing, playback is started through playerManager.startPlay instead of
     * directly on the delegate.
     */
    private void resumePlayback() {
        if (mMediaPlayerDelegate != null) {
            if (mMediaPlayerDelegate.isADShowing) {
                playerManager.startPlay();
            } else {
                mMediaPlayerDelegate.start();
            }
        }
    }

    @Override
    public void onBufferingUpdateListener(final int percent) {
        if (activity != null) {
            // Like the other player callbacks, the work is wrapped in a task that holds this
            // plugin and runs on the UI thread.
            activity.runOnUiThread(new BufferingUpdateTask(this, percent));
        }

    }

    @Override
    public void onCompletionListener() {
        // loaded is cleared even when the callback is dropped; after an error, or with no
        // delegate, completion is not reported.
        loaded = false;
        if (mMediaPlayerDelegate == null || errorOccurred) {
            return;
        }
        activity.runOnUiThread(new PlaybackCompletedTask(this));
    }

    public void showPlayError() {
        // Picks the message by play type: a "local" video gets an extra tip, anything else uses
        // the timeout message.
        if (mMediaPlayerDelegate != null && mMediaPlayerDelegate.videoInfo != null
                && "local".equals(mMediaPlayerDelegate.videoInfo.getPlayType())) {
            PlayerUtil.showTips(R.string.player_error_native);
            showErrorToast(activity, R.string.player_error_native);
        } else {
            showErrorToast(activity, R.string.Player_error_timeout);
        }
    }

    public void showErrorToast(final Activity activity, final int resID) {
        // Nothing is posted once the activity is finishing.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new ErrorToastTask(this));
        }
    }

    @Override
    public void OnPreparedListener() {
        statusView.setPlayState(PlayState.PREPARED);
    }

    @Override
    public void OnSeekCompleteListener() {
        activity.runOnUiThread(new SeekCompleteTask(this));
    }

    @Override
    public void OnVideoSizeChangedListener(int width, int height) {
    }

    @Override
    public void OnTimeoutListener() {
        if (activity != null) {
            activity.runOnUiThread(new TimeoutTask(this));
        }
    }

    @Override
    public void onLoadedListener() {
        // Ignored once the delegate has marked the video complete; otherwise it records the load
        // and clears any earlier error before posting the UI task.
        if (mMediaPlayerDelegate == null || mMediaPlayerDelegate.isComplete)
        {
            return;
        }
        loaded = true;
        errorOccurred = false;
        if (activity != null) {
            activity.runOnUiThread(new LoadedTask(this));
        }
    }

    @Override
    public void onLoadingListener() {
        // Loading is not shown after an error, after completion or release, or without an
        // activity.
        if (errorOccurred || mMediaPlayerDelegate == null || mMediaPlayerDelegate.isComplete
                || mMediaPlayerDelegate.isReleased || activity == null) {
            return;
        }
        activity.runOnUiThread(new LoadingTask(this));
    }

    /**
     * Shared by navigation, replay and video change; it also zeroes retryCount, so the error retry
     * limit applies per item.
     */
    protected void resetPlayState() {
        if (mMediaPlayerDelegate != null) {
            mMediaPlayerDelegate.clearEnd();
            mMediaPlayerDelegate.setOrientionDisable();
        }
        retryCount = 0;
    }

    protected void markCompleted() {
        loaded = false;
        // pluginEnable, from the base overlay, gates the flag changes and the COMPLETED status;
        // loaded is cleared regardless.
        if (mMediaPlayerDelegate != null && pluginEnable) {
            mMediaPlayerDelegate.isStartPlay = false;
            mMediaPlayerDelegate.isComplete = true;
            statusView.setPlayState(PlayState.COMPLETED);
        }

    }

    /* 播放下一首 */
    private void playNextVideo() {
        // Clears loaded, then uses the current PlayList to stop at the last item with a toast or
        // play the next vid.
        resetPlayState();
        loaded = false;
        if (mMediaPlayerDelegate == null || mMediaPlayerDelegate.videoInfo == null) {
            return;
        }
        if (!hasNextVideo()) {
            ToastHelper.show("已经是最后一首了");
        } else {
            mMediaPlayerDelegate.playVideo(getNextVid());
        }
    }

    /* 播放上一首 */
    private void playPreviousVideo() {
        // Mirrors playNextVideo: toast at the first item, otherwise plays the previous vid.
        resetPlayState();
        if (mMediaPlayerDelegate == null || mMediaPlayerDelegate.videoInfo == null) {
            return;
        }
        if (!hasPreviousVideo()) {
            ToastHelper.show("已经是第一首了");
        } else {
            mMediaPlayerDelegate.playVideo(getPreviousVid());
        }
    }

    private void playNextDownloadedVideo() {
        if (mMediaPlayerDelegate == null || mMediaPlayerDelegate.videoInfo == null) {
            return;
        }
        // Asks the cache info for the entry after the current vid; with none the activity is
        // finished. Otherwise the next entry plays, flagged as local when the current one is.
        VideoCacheInfo videoCache = IMediaPlayerDelegate.mICacheInfo
                .getNextDownloadInfo(mMediaPlayerDelegate.videoInfo.getVid());
        if (videoCache == null) {
            mMediaPlayerDelegate.finishActivity();
            return;
        }
        loaded = false;
        mMediaPlayerDelegate.playVideo(
                videoCache.videoid,
                "local".equals(mMediaPlayerDelegate.videoInfo.getPlayType()));
    }

    @Override
    public void OnCurrentPositionChangeListener(int newPosition) {

        // Positions are ignored during ads, after release or without video info, so they never
        // overwrite stored progress.
        if (mMediaPlayerDelegate == null || mMediaPlayerDelegate.videoInfo == null
                || mMediaPlayerDelegate.isADShowing || mMediaPlayerDelegate.isReleased) {
            return;
        }
        int currentPosition = newPosition;

        // Head and tail skipping applies only when the profile enables it outside full screen.
        // Example: head at 60000 and position 40000, below 45000, jumps to 60000 and returns;
        // 50000 passes through. Tail at 600000 and position 598500 leave a gap of 1500, not above
        // 2000, so progress becomes 595000 and playback is marked complete.
        if (Profile.isSkipHeadAndTail() && !mMediaPlayerDelegate.isFullScreen) {
            if (mMediaPlayerDelegate.videoInfo.isHasHead()) {
                int headPosition = mMediaPlayerDelegate.videoInfo.getHeadPosition();
                if (currentPosition < headPosition - 15 * 1000) {
                    statusView.setProgress(headPosition);
                    mMediaPlayerDelegate.videoInfo.setProgress(headPosition);
                    mMediaPlayerDelegate.seekTo(headPosition);
                    return;
                }
            }
            if (mMediaPlayerDelegate.videoInfo.isHasTail()) {
                int tailPosition = mMediaPlayerDelegate.videoInfo.getTailPosition();
                if (tailPosition - currentPosition <= 2 * 1000) {
                    mMediaPlayerDelegate.videoInfo.setProgress(tailPosition - 5 * 1000);
                    markCompleted();
                    return;
                }
            }
        }
        statusView.setProgress(newPosition);
        mMediaPlayerDelegate.videoInfo.setProgress(newPosition);
    }

    @Override
    public void onVolumnUp() {
        if (activity != null) {
            // ADJUST_SAME leaves the level unchanged. In full screen adjustVolume plays the
            // feedback sound; otherwise the music stream's system volume UI is shown.
            AudioManager mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (mMediaPlayerDelegate != null && mMediaPlayerDelegate.isFullScreen)
                mAudioManager.adjustVolume(AudioManager.ADJUST_SAME, AudioManager.FLAG_PLAY_SOUND);
            else
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        }
    }

    @Override
    public void onVolumnDown() {
        if (activity != null) {
            // Identical to onVolumnUp: full screen plays the feedback sound, otherwise the music
            // stream's volume UI is shown, and the level stays the same.
            AudioManager mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (mMediaPlayerDelegate != null && mMediaPlayerDelegate.isFullScreen)
                mAudioManager.adjustVolume(AudioManager.ADJUST_SAME, AudioManager.FLAG_PLAY_SOUND);
            else
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        }
    }

    @Override
    public void onMute(boolean mIsMute) {
    }

    @Override
    public void onVideoChange() {
        loaded = false;
    }

    @Override
    public void onVideoInfoGetting() {
        // Per-video flags and retries are reset before showing preparing; the UI task is posted
        // only when a current list with a non-empty name exists.
        resetForVideoChange();
        statusView.setPlayState(PlayState.PREPAREING);
        final PlayList curdata = PlayManager.getInstance().getCurrentList();
        if (curdata != null && !StringUtil.isEmpty(curdata.getName())) {
            activity.runOnUiThread(new VideoInfoSetTask(this, curdata));
        }

    }

    private void resetForVideoChange(){
        loaded = false;
        hasStartedPlaying = false;
        resetPlayState();
    }
    @Override
    public void onVideoInfoGetted() {
        // Clearing videoInfoFailed makes a later retryPlay take the in-place restart path.
        loaded = false;
        videoInfoFailed = false;
        activity.runOnUiThread(new VideoInfoGottenTask(this));
    }

    @Override
    public void setVisible(boolean isVisible) {

        statusView.setVisible(isVisible);
    }

    @Override
    public void onNotifyChangeVideoQuality() {
    }


    @Override
    public void back() {
        // Restores state after returning: if playing at onPause, shows preparing and calls
        // togglePlay, which starts playback when it is not playing; otherwise shows paused.
        if (loaded) {
            if (wasPlayingOnPause) {
                statusView.setPlayState(PlayState.PREPAREING);
                togglePlay();
            } else {
                statusView.setPlayState(PlayState.PAUSED);
            }
        }
    }

    @Override
    public void onUp() {
    }

    @Override
    public void onDown() {
    }

    @Override
    public void onFavor() {
    }

    @Override
    public void onUnFavor() {
    }

    @Override
    public void onADplaying() {
    }

    @Override
    public void onRealVideoStarted() {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onClearUpDownFav() {
    }

    @Override
    public void onPause() {
        // Recorded before the status view pauses, so it reflects playback at the moment of
        // leaving.
        wasPlayingOnPause = isPlaying();
        if (statusView != null) {
            statusView.onPause();
        }
    }

    @Override
    public void onPlayNoRightVideo(GoplayException e) {
    }

    @Override
    public void onPlayReleateNoRightVideo() {
    }

    @Override
    public void onRealVideoStart() {
        if (statusView != null)
            statusView.setPlayState(PlayState.PLAYING);
        // Status turns PLAYING on every real start, but PlayManager is notified only on the first
        // start since the last video change.
        if (!hasStartedPlaying) {
            hasStartedPlaying = true;
            PlayManager.getInstance().onPlayStarted();
        }

    }

    @Override
    public void onVideoInfoGetFail(boolean isConnected) {
        // Makes the next retryPlay request the video again by vid instead of restarting the
        // delegate.
        videoInfoFailed = true;
        activity.runOnUiThread(new VideoInfoFailTask(this));
    }

    protected boolean hasNextVideo() {
        // False without a current list or at its last item.
        PlayList curdata = PlayManager.getInstance().getCurrentList();
        if (curdata == null || curdata.isLast())
            return false;
        return true;
    }

    protected String getNextVid() {
        // Returns "" when there is no list or no next item.
        String vid = "";
        PlayList curdata = PlayManager.getInstance().getCurrentList();
        if (curdata != null) {
            MediaItem nextData = curdata.getNext();
            if (nextData == null)
                return "";
            vid = nextData.vid;
        }
        return vid;
    }

    protected boolean hasPreviousVideo() {
        PlayList curdata = PlayManager.getInstance().getCurrentList();
        // False without a current list or at its first item.
        if (curdata == null || curdata.isFirst())
            return false;
        return true;
    }

    protected String getPreviousVid() {
        // Returns "" when there is no list or no previous item.
        String vid = "";
        PlayList curdata = PlayManager.getInstance().getCurrentList();
        if (curdata != null) {
            MediaItem preData = curdata.getPrevious();
            if (preData == null)
                return "";
            vid = preData.vid;
        }
        return vid;
    }

    @Override
    public boolean onErrorListener(int what, int extra) {
        AppLog.debug("PluginSmallScreenPlay", "DuoYoukuPlugin  OnErrorLisenter");
        // Retry up to twice as long as playback has never started
        if (retryCount < 2 && !hasStartedPlaying) {
            AppLog.debug("player_debug", "DuoYoukuPlugin::" + retryCount);
            retryCount++;
            TaskRunner.getInstance().post(new ErrorRetryTask(this));
            return true;
        }
        errorOccurred = true;
        if (activity != null && activity.isFinishing()) {
            return true;
        }
        if (mMediaPlayerDelegate == null) {
            return false;
        }
        mMediaPlayerDelegate.release();
        if (mMediaPlayerDelegate == null) {
            showPlayError();
            return true;
        } else if (mMediaPlayerDelegate.isFullScreen) {
            // In full screen the error is shown but false is returned, unlike the other shown
            // branches.
            showPlayError();
            return false;
        }
        // Cleared before the code checks, so every branch below leaves the delegate marked as not
        // started.
        mMediaPlayerDelegate.isStartPlay = false;
        if (mMediaPlayerDelegate.isADShowing) {
            showPlayError();
            return true;
        }
        // These codes show the generic error right away, whatever the play type.
        if (what == 1006) {
            showPlayError();
            return true;
        } else if (what == 1002) {
            showPlayError();
            return true;
        } else if (what == 1009) {
            showPlayError();
            return true;
        } else if (what == 1010) {
            showPlayError();
            return true;
        }
        if (what == 1009
                && mMediaPlayerDelegate.currentOriention == Orientation.VERTICAL) {
            markCompleted();
            return true;
        }

        // For local playback, some codes mark the video complete and return. The rest show a tip
        // or finish the activity, then reach the shared end of release and finishing the activity.
        if (mMediaPlayerDelegate.videoInfo != null
                && "local".equals(mMediaPlayerDelegate.videoInfo.playType)) {
            if (what == 1005) {
                markCompleted();
            } else if (what == 1006) {
                PlayerUtil.showTips("本地文件已损坏");
            } else if (what == 1007) {
                mMediaPlayerDelegate.finishActivity();
            } else if (what == 1008) {
                markCompleted();
                return true;
            } else if (what == 1009) {
                markCompleted();
                return true;
            }

            mMediaPlayerDelegate.setFirstUnloaded();
            mMediaPlayerDelegate.release();
            mMediaPlayerDelegate.finishActivity();
            return true;
        }
        if (mMediaPlayerDelegate.videoInfo != null
                && "net".equals(mMediaPlayerDelegate.videoInfo.playType)) {
            if (what == 1005) {
                PlayerUtil.showTips(R.string.tips_not_responding);
            } else if (what == 1006) {
                PlayerUtil.showTips(R.string.tips_not_responding);
            } else if (what == 1010) {
                PlayerUtil.showTips(R.string.tips_not_responding);
            }
        }
        showPlayError();
        return true;
    }

    @Override
    public void finishActivity() {
        activity.finish();
    }

    @Override
    public int getDuration() {
        // Reports 0 when there is no delegate or video info yet.
        return (mMediaPlayerDelegate == null || mMediaPlayerDelegate.videoInfo == null) ? 0
                : mMediaPlayerDelegate.videoInfo.getDurationMills();
    }

    @Override
    public void newVideo() {
        // Only logs; it changes no state.
        AppLog.debug("player_debug", "newVideo");
    }
    
}

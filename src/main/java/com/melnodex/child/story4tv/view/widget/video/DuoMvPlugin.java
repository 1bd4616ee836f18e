/*
 * Drives the on-screen overlay for video playback: a loading page, a control bar with play/pause,
 * a seek bar and a single-mode toggle, and a failure page with a retry button. Player callbacks
 * such as onStateChanged, onPlayPositionUpdate and onSeekComplete, remote clicks and seek-bar
 * events are all turned into a page state through setPageState, which alone decides which
 * sub-views are visible. The control bar auto-hides through hideHandler: hideCtrl schedules a
 * return to plain playback after 4 seconds, and every setPageState call cancels any pending one.
 * The player is supplied later through setVideoPlayer, so actions that need it are skipped until
 * it is set.
 */
package com.melnodex.child.story4tv.view.widget.video;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.messagemgr.MessageManager;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.child.story4tv.media.data.PlayQuality;
import com.melnodex.child.story4tv.media.data.PlayState;
import com.melnodex.child.story4tv.media.mgr.DuoPlayer;
import com.melnodex.ui.utils.MultiOperationUtils;
import com.melnodex.ui.utils.ViewFinder;
import com.melnodex.ui.widget.DuoImageView;

public class DuoMvPlugin implements IVideoPlugin, View.OnClickListener {
    ValueAnimator animator;
    private IVideoPlayer mVideoPlayer;
    private Activity mActivity;
    private RelativeLayout mPluginView = null;
    private IVideoMgr mVideoMgr;
    /**
     * Current page state; it is written at the end of setPageState, so the switch there still sees
     * the previous value.
     */
    private int mCurPageState = STATE_IDLE;
    /**
     * Page states; setPageState maps each one to the loading, control and failure views it shows.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_CTRL = 3;
    private static final int STATE_FAILED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_BUFFERING = 6;
    private static final int STATE_SHARE = 7;
    private View mLoadingView = null;
    private View mCtrlView = null;
    private View mBtnsLayout = null;
    private TextView mBufferringTipsTv = null;
    private TextView mTitleTv = null;
    private DuoImageView mPlayPauseBtn = null;
    private SeekBar mPlayProgressBar = null;
    private View mEndView = null;
    private TextView mLoadingTitleTv = null;
    private DuoImageView mRetryPlay = null;
    private CheckBox mModeSingle = null;
    private TextView mTvSingleMode = null;
    /**
     * Cached total duration; 0 means unknown, and getDuration asks the player again.
     */
    private int mDuration = 0;
    /**
     * True between a successful seekTo and onSeekComplete or the next playing state; position
     * ticks are ignored meanwhile so the bar doesn't jump back.
     */
    private boolean mIsSeeking = false;
    /**
     * In DLNA mode the titles are not cleared or replaced by the current chapter title.
     */
    private boolean isDLNA = false;

    /**
     * Any message, whatever its code, moves the page to plain playback; it runs on the thread that
     * built the plugin.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setPageState(STATE_PLAYING);
        }
    };

    /**
     * Views are built only when both arguments are non-null; otherwise getPlugin returns null.
     */
    public DuoMvPlugin(Activity act, IVideoMgr mgr) {
        mActivity = act;
        mVideoMgr = mgr;
        if (act != null && mgr != null) {
            initPluginView();
        }
    }

    @Override
    public View getPlugin() {
        return mPluginView;
    }

    @Override
    public void setVideoPlayer(IVideoPlayer player) {
        mVideoPlayer = player;
    }

    private void initPluginView() {
        mPluginView = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.view_video_plugin, null);
        mPluginView.setOnClickListener(this);

        ViewFinder finder = new ViewFinder(mPluginView);
        mLoadingView = finder.findViewById(R.id.layout_loading);
        mCtrlView = finder.findViewById(R.id.layout_ctrl);
        mEndView = finder.findViewById(R.id.layout_endpage);
        mRetryPlay = (DuoImageView) finder.findViewById(R.id.btn_retryplay);
        mRetryPlay.setOnClickListener(this);
        mLoadingTitleTv = (TextView) finder.findViewById(R.id.tv_loading_title);
        mTitleTv = (TextView) finder.findViewById(R.id.tv_title);
        mPlayPauseBtn = (DuoImageView) finder.findViewById(R.id.btn_play_pause);
        mPlayPauseBtn.setOnClickListener(this);
        mModeSingle = (CheckBox) finder.findViewById(R.id.tbtn_mode_single);
        mTvSingleMode = (TextView) finder.findViewById(R.id.tv_single_mode);
        mPlayProgressBar = (SeekBar) finder.findViewById(R.id.mv_progress);
        mPlayProgressBar.setOnSeekBarChangeListener(mSeekBarListener);
        // Each arrow-key press moves the bar by 100 units, and onProgressChanged turns that move
        // into a seek at once.
        mPlayProgressBar.setKeyProgressIncrement(100);
        mBtnsLayout = finder.findViewById(R.id.layout_btns);
        mBufferringTipsTv = (TextView) finder.findViewById(R.id.tv_bufferring_tips);


        // Failures here are swallowed so a missing background does not stop setup.
        try {
            mLoadingView.setBackgroundResource(R.drawable.main_bg);
            mLoadingView.setPadding(0, 0, 0, 0);
            mEndView.setBackgroundResource(R.drawable.main_bg);
            mEndView.setPadding(0, 0, 0, 0);
        } catch (Throwable e) {
        }
        // Starts in the loading page with the progress, duration and title reset.
        onStateChanged(PlayState.PREPAREING);

    }

    private void reset() {
        mDuration = 0;
        // In DLNA mode the title set by onTitleUpdate is kept.
        if (!isDLNA) {
            mTitleTv.setText("");
        }
        mPlayProgressBar.setProgress(0);
        mPlayProgressBar.setSecondaryProgress(0);
    }

    /**
     * Cancels any pending auto-hide first, so callers that want the controls to hide again must
     * call hideCtrl after this.
     */
    private void setPageState(int state) {
        hideHandler.removeCallbacksAndMessages(null);
        showLoading(state == STATE_LOADING);
        mCtrlView.setVisibility(isCtrState(state) ? View.VISIBLE : View.GONE);
        mEndView.setVisibility(state == STATE_FAILED ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_IDLE:
                setToIdle();
                break;
            case STATE_PLAYING:
                mIsSeeking = false;
                break;
            case STATE_SHARE:
            case STATE_BUFFERING:
            case STATE_CTRL:
                mBtnsLayout.setVisibility(state == STATE_CTRL ? View.VISIBLE : View.GONE);
                mBufferringTipsTv.setVisibility(state == STATE_BUFFERING ? View.VISIBLE : View.GONE);
                // Focus goes to play/pause so the remote can act on the controls right away.
                mPlayPauseBtn.requestFocus();
                break;
            case STATE_FAILED:
                mRetryPlay.setVisibility(View.VISIBLE);
                // Focus moves to the retry button through a deferred MessageManager call rather
                // than at once.
                MessageManager.getIns().asyncRun(200, new MessageManager.Runner() {
                    @Override
                    public void call() {
                        mRetryPlay.requestFocus();
                    }
                });
                break;
            // Completion picks the next step: with single mode checked the same video replays,
            // otherwise the manager moves on. Hiding the checkbox in DLNA mode does not uncheck
            // it.
            case STATE_COMPLETED:
                if (mModeSingle.isChecked()) {
                    mVideoMgr.replay();
                } else {
                    mVideoMgr.next();
                }
                break;
        }
        mCurPageState = state;
    }

    private void setToIdle() {


    }

    /**
     * Control-bar states; BUFFERING and SHARE show the bar but hide its buttons.
     */
    private boolean isCtrState(int state) {
        return state == STATE_CTRL || state == STATE_BUFFERING
                || state == STATE_SHARE;
    }

    private void showLoading(boolean isShown) {
        mLoadingView.setVisibility(isShown ? View.VISIBLE : View.GONE);
        // The chapter title comes from DuoPlayer's video instance and fills both the loading and
        // the control title.
        if (isShown && !isDLNA) {
            String loadingTippt = DuoPlayer.Video().getCurChapterTitle();
            mLoadingTitleTv.setText(loadingTippt);
            mTitleTv.setText(loadingTippt);
        }
    }

    private void hideCtrl() {
        hideHandler.removeCallbacksAndMessages(null);
        // The message code is not read by hideHandler; only the 4000 ms delay matters.
        hideHandler.sendEmptyMessageDelayed(STATE_IDLE, 4000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_retryplay:
                if (mVideoPlayer != null) {
                    mVideoPlayer.retryPlay();
                }
                break;
            case R.id.btn_play_pause:
                if (mVideoPlayer != null) {
                    // The icon is chosen from the state before the toggle: pausing pins the
                    // controls, resuming schedules their auto-hide.
                    if (mVideoPlayer.isPlaying()) {
                        mPlayPauseBtn.setStatusImage("mv_play", mActivity);
                        setPageState(STATE_CTRL);
                    } else {
                        mPlayPauseBtn.setStatusImage("mv_pause", mActivity);
                        hideCtrl();
                    }
                    mVideoPlayer.playOrPause();
                }
                break;
            // Taps cycle the overlay: controls to playback, playback to controls with auto-hide;
            // they are ignored while loading, and in states not listed here.
            case R.id.main_layout:
                if (mCurPageState != STATE_LOADING) {
                    if (mCurPageState == STATE_CTRL) {
                        setPageState(STATE_PLAYING);
                    } else if (mCurPageState == STATE_SHARE) {
                        if (mVideoPlayer != null) {
                            mVideoPlayer.playOrPause();
                            setPageState(STATE_PLAYING);
                        }
                    } else if (mCurPageState == STATE_PLAYING) {
                        setPageState(STATE_CTRL);
                        hideCtrl();
                    }
                }
                break;
        }
    }

    @Override
    public void onLvCenterEvent() {
    }

    @Override
    public void onShowLvKeyEvent() {
    }

    @Override
    public void onHideCtrlLv() {
    }

    @Override
    public void onShowCtrlLv() {
    }

    /**
     * Asks the player only while no positive duration is cached; reset clears the cache for each
     * new video.
     */
    private int getDuration() {
        if (mDuration <= 0 && mVideoPlayer != null) {
            mDuration = mVideoPlayer.getDuration();
        }
        return mDuration;
    }

    @Override
    public void onTitleUpdate(String title) {
        mTitleTv.setText(title);
    }

    @Override
    public void onDurationUpdate(int totalTime) {

    }


    @Override
    public void onDestroy() {
        mVideoMgr = null;
    }

    @Override
    public void appendList(DuoList<CommonBean> list) {
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // Maps percent onto the same 0–1000 scale as the position, so 45% gives 450.
        mPlayProgressBar.setSecondaryProgress(percent * 10);
    }

    @Override
    public void onPlayPositionUpdate(int curTime) {
        // Skipped while a drag or seek is under way so the bar doesn't fight the user.
        if (mIsSeeking || mTracking) return;
        int duration = getDuration();
        if (duration != 0) {
            // Per mille of the duration: 30000 of 120000 gives 250. The float keeps 1000 * curTime
            // from overflowing int past 2147483.
            int curProg = (int) (1000f * curTime / duration);
            mPlayProgressBar.setProgress(curProg);
        }

    }

    /**
     * Last player state recorded by onStateChanged; BUFFERING returns early and is never recorded
     * here.
     */
    private PlayState mCurPlayState = PlayState.PREPAREING;

    public void onQualityUpdate(PlayQuality.VideoQuality quality) {
    }

    @Override
    public void onStateChanged(PlayState state) {
        switch (state) {
            case PREPAREING:
                reset();
                setPageState(STATE_LOADING);
                break;
            case PREPARED:
            case PLAYING:
                // If the buffering tip was up, the control bar stays for one auto-hide period
                // instead of vanishing.
                if (mCurPageState == STATE_BUFFERING) {
                    setPageState(STATE_CTRL);
                    hideCtrl();
                } else {
                    setPageState(STATE_PLAYING);
                }
                mPlayPauseBtn.setStatusImage("mv_pause", mActivity);
                mIsSeeking = false;
                break;
            case COMPLETED:
                setPageState(STATE_COMPLETED);
                break;
            case PAUSED:
                setPageState(STATE_CTRL);
                mPlayPauseBtn.setStatusImage("mv_play", mActivity);
                break;
            case BUFFERING:
                // Buffering before playback has started keeps the loading page rather than
                // swapping to the buffering tip.
                if (mCurPlayState == PlayState.PREPAREING || mCurPlayState == PlayState.PREPARED) {
                    return;
                }
                setPageState(STATE_BUFFERING);
                return;
            case ERROR:
                setPageState(STATE_FAILED);
                break;
        }
        mCurPlayState = state;
    }

    @Override
    public void OnVideoSizeChangedListener(int width, int height) {

    }

    @Override
    public void setDataList(CommonBean cm, DuoList<? extends CommonBean> list, int pos) {
    }

    /**
     * Pausing the page drops every overlay and cancels the auto-hide.
     */
    @Override
    public void onPagePause() {
        setPageState(STATE_IDLE);
    }

    @Override
    public void onPageResume() {
    }

    /**
     * After a seek the controls stay up for one auto-hide period.
     */
    @Override
    public void onSeekComplete() {
        mIsSeeking = false;
        setPageState(STATE_CTRL);
        hideCtrl();
    }

    @Override
    public boolean onError(int what, int extra) {
        // Always returns true after showing the failure page.
        setPageState(STATE_FAILED);
        return true;
    }

    @Override
    public void setVisible(boolean isShow) {
        mPluginView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateMusicInfo(int curPos, CommonBean cm) {
    }

    @Override
    public void requestFocus() {
    }

    @Override
    public void onShowCtrl() {
        // From plain playback the controls auto-hide; from any other state they stay until
        // dismissed.
        if (mCurPageState == STATE_PLAYING) {
            setPageState(STATE_CTRL);
            hideCtrl();
        } else {
            setPageState(STATE_CTRL);
        }
    }

    /**
     * Maps bar progress back to milliseconds as progress * duration / max.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            float duration = getDuration();
            // Ignores changes not made by the user, and any change while the duration is unknown.
            if (duration <= 0 || !b) return;
            if (mTracking) {
                // While dragging, only the target is recorded: progress 250 of max 1000 on a
                // 120000 ms video gives 30000.
                mCurrentPosition = (int) (progress * duration / seekBar.getMax());

            } else {
                // A move by the remote's arrow keys has no drag around it: it seeks as a released
                // drag does.
                onStopTrackingTouch(seekBar);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mTracking = true;
            setPageState(STATE_CTRL);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Gated by MultiOperationUtils with this key and 500; when refused, no seek is sent
            // and only the auto-hide is scheduled.
            if (MultiOperationUtils.CanExcute("MainPlayUIController-onStopTrackingTouch", 500)) {
                float duration = getDuration();
                int progress = (int) (seekBar.getProgress() * duration / seekBar.getMax());
                if (mVideoPlayer != null) {
                    // Keeps the player's answer: true waits for onSeekComplete to hide the
                    // controls; false hides them on the timer now. With no player the old flag
                    // stays.
                    mIsSeeking = mVideoPlayer.seekTo(progress);
                }
                if (!mIsSeeking) {
                    hideCtrl();
                }
            } else {
                hideCtrl();
            }
            mTracking = false;
        }
    };
    /**
     * Set only between the start and end of a touch drag; position ticks are ignored while it is
     * true.
     */
    private boolean mTracking = false;
    private int mCurrentPosition = 0;

    /**
     * Cancels a pending auto-hide without changing the page state.
     */
    public void stopAutoHideCtrl() {
        hideHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setDLNA(boolean dlna) {
        isDLNA = dlna;
        // DLNA mode hides the single-mode toggle and its label.
        if (dlna) {
            mModeSingle.setVisibility(View.GONE);
            mTvSingleMode.setVisibility(View.GONE);
        } else {
            mModeSingle.setVisibility(View.VISIBLE);
            mTvSingleMode.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isCtrlShow() {
        // True for every state that covers playback except idle and completed.
        return mCurPageState == STATE_CTRL || mCurPageState == STATE_BUFFERING
                || mCurPageState == STATE_SHARE || mCurPageState == STATE_FAILED
                || mCurPageState == STATE_LOADING;
    }

    @Override
    public boolean isCtrlLvShow() {
        // This overlay never reports the list control as shown.
        return false;
    }

}

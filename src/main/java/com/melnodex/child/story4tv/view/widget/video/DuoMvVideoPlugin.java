/*
 * Drives a video overlay for a TV player: it inflates one layout holding loading, control,
 * side-list ("Lv"), and failure pages, and shows exactly one arrangement of them at a time through
 * setPageState. Player callbacks (onStateChanged, onPlayPositionUpdate, onBufferingUpdate,
 * onSeekComplete, onError) are mapped onto the STATE_* page states, while clicks, seek-bar moves,
 * and tab selections feed commands back through IVideoPlayer and IVideoMgr. The playlist lives in
 * DuoPlayer.Video() and is mirrored into a horizontal grid, so a clicked item is located by mRid
 * and played by index. Two handlers share the page state: hideHandler returns to the playing page
 * 4 s after controls appear, and mLvHideHandler closes the side panel after 10 s without input.
 * Most commands do nothing until setVideoPlayer has supplied a player.
 */
package com.melnodex.child.story4tv.view.widget.video;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.ListUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.analysis.LogPlayUtils;
import com.melnodex.child.story4tv.base.messagemgr.MessageManager;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.child.story4tv.media.VideoSpeed;
import com.melnodex.child.story4tv.media.data.CurPlaylist;
import com.melnodex.child.story4tv.media.data.PlayQuality;
import com.melnodex.child.story4tv.media.data.PlayState;
import com.melnodex.child.story4tv.media.mgr.DVideoPlayer;
import com.melnodex.child.story4tv.media.mgr.DuoPlayer;
import com.melnodex.child.story4tv.thirdparty.umeng.Analytics;
import com.melnodex.child.story4tv.view.adapter.PlayVideoPresenter;
import com.melnodex.child.story4tv.view.utils.FormatUtils;
import com.melnodex.child.story4tv.view.utils.SpeedUtils;
import com.melnodex.ui.utils.MultiOperationUtils;
import com.melnodex.ui.utils.ViewFinder;
import com.melnodex.ui.widget.DuoImageView;
import com.owen.tab.TvTabLayout;

import java.util.ArrayList;
import java.util.List;

public class DuoMvVideoPlugin implements IVideoPlugin, View.OnClickListener {

    private static final String TAG = DuoMvVideoPlugin.class.getSimpleName();
    /**
     * Declared here but never read or started by any method below.
     */
    ValueAnimator animator;
    private Activity mActivity;

    private RelativeLayout mPluginView = null;

    /**
     * Holds one of the STATE_* values below and starts at STATE_IDLE. It is written only at the
     * end of setPageState, so code inside that method still sees the previous state.
     */
    private int mCurPageState = 0;

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_CTRL = 3;
    private static final int STATE_FAILED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_BUFFERING = 6;
    private static final int STATE_SHARE = 7;
    private static final int STATE_CTRL_LV = 8;

    private IVideoMgr mVideoMgr;
    private IVideoPlayer mVideoPlayer;

    private View mLoadingView = null;
    private View mCtrlView = null;
    private View mCtrlViewLv = null;
    private View mBtnsLayout = null;
    private View mVCircle;

    private TvTabLayout mTabLayout;
    private TvTabLayout mTabSpeed;
    private TextView mBufferringTipsTv = null;
    private TextView mTitleTv = null;

    private TextView mTvProg, mTvDur;
    private ImageView mPlayPauseBtn = null;
    private SeekBar mPlayProgressBar = null;

    private View mEndView = null;

    private DuoImageView mRetryPlay = null;

    /**
     * Cached total length in the player's units; it stays 0 until a positive value is read or
     * reported.
     */
    private int mDuration = 0;
    /**
     * Set when the player accepts a seek and cleared on PLAYING, on seek completion, and on
     * entering the playing page. While it is set, position updates are ignored so the bar is not
     * pulled back.
     */
    private boolean mIsSeeking = false;
    private boolean mIsDetail;
    private boolean isDLNA = false;

    /**
     * Guards the play-analytics event so it fires at most once per item; reset() clears it when a
     * new item starts preparing.
     */
    protected boolean mHasSendLog = false;
    /**
     * The side panel closes after this many milliseconds without a key, tab, or speed action
     * (10000).
     */
    private final int HIDE_LV_TIME = 10 * 1000;
    private static final boolean CAN_SHOW_LV = false;
    private int mCurrentPosition;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, that is, during a touch drag
     * of the seek bar.
     */
    private boolean mTracking;
    private HorizontalGridView mHoriGridView;
    private ItemBridgeAdapter mHoriAdapter;
    private ArrayObjectAdapter mHoriDataAdapter;
    private PlayVideoPresenter mPresenter;
    /**
     * Bound to the main looper. delayHideLv posts what=10 here, but the message content is
     * ignored: any message closes the side panel if it is still showing.
     */
    private Handler mLvHideHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isCtrlLvShow()) {
                onHideCtrlLv();
            }
        }
    };
    // 标记状态前的状态
    private PlayState mCurPlayState = PlayState.PREPAREING;
    private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Uses the cached duration, so nothing is sought before a positive duration is known.
            float duration = getDuration();
            if (duration > 0 && fromUser) {
                if (mTracking) {
                    // During a drag, only the target is remembered; the seek is issued once, on
                    // release.
                    mCurrentPosition = (int) (progress * duration / seekBar.getMax());
                } else {
                    // A move by the remote's arrow keys has no drag around it: it seeks as a released
                    // drag does.
                    onStopTrackingTouch(seekBar);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mTracking = true;
            setPageState(STATE_CTRL);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek runs only when MultiOperationUtils.CanExcute allows this key within its 500
            // window. Otherwise, only the auto-hide timer is restarted.
            if (MultiOperationUtils.CanExcute("MainPlayUIController-onStopTrackingTouch", 500)) {
                float duration = getDuration();
                // Maps bar progress back to a time. With a max of 1000, progress 300 and duration
                // 200000 give pos = 60000.
                int pos = (int) (seekBar.getProgress() * duration / seekBar.getMax());
                if (mVideoPlayer != null) {
                    // The player's return value decides whether seeking is pending. If the player
                    // is missing, the previous flag value stays.
                    mIsSeeking = mVideoPlayer.seekTo(pos);
                }
                setTvTime(pos, (int) (duration));
                if (mVideoMgr != null) {
                    if(mVideoPlayer != null) {
                        // The jump size sent to the manager is the target minus the progress read
                        // after seekTo. For example, 60000 - 20000 reports +40000.
                        int curpos = mVideoPlayer.getPlayProgress();
                        int addPos = pos - curpos;
                        mVideoMgr.addSeekPos(addPos);
                    }
                }
                // A rejected seek leaves nothing to wait for, so the controls are scheduled to
                // hide at once. An accepted seek instead waits for onSeekComplete.
                if (!mIsSeeking && mCurPageState == STATE_CTRL) {
                    hideCtrl();
                }
            } else {
                hideCtrl();
            }
            mTracking = false;
        }
    };

    /**
     * Views are built only when both the activity and the manager are given. Without them
     * getPlugin returns null, and the view fields stay unset.
     */
    public DuoMvVideoPlugin(Activity act, boolean isDetail, IVideoMgr mgr) {
        this.mActivity = act;
        mIsDetail = isDetail;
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
        // Inflated without a parent, so the caller must attach getPlugin() somewhere itself.
        mPluginView = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.view_video_plugin2, null);
        mPluginView.setOnClickListener(this);
        ViewFinder viewFinder = new ViewFinder(mPluginView);
        mLoadingView = viewFinder.findViewById(R.id.layout_loading);

        mCtrlView = viewFinder.findViewById(R.id.layout_ctrl);
        mCtrlViewLv = viewFinder.findViewById(R.id.layout_ctrl_lv);

        mEndView = viewFinder.findViewById(R.id.layout_endpage);
        mRetryPlay = (DuoImageView) viewFinder.findViewById(R.id.btn_retryplay);
        mTvProg = (TextView) viewFinder.findViewById(R.id.tv_prog);
        mTvDur = (TextView) viewFinder.findViewById(R.id.tv_dur);
        mRetryPlay.setOnClickListener(this);

        mTitleTv = (TextView) viewFinder.findViewById(R.id.tv_title);

        mPlayPauseBtn = (ImageView) viewFinder.findViewById(R.id.btn_play_pause);
        mPlayPauseBtn.setOnClickListener(this);

        // Detail pages keep the play button out of focus; requestFocus later makes it focusable
        // again.
        if (mIsDetail) { // 详情页面上播放按钮不获取焦点
            mPlayPauseBtn.setFocusable(false);
        }

        mPlayProgressBar = (SeekBar) viewFinder.findViewById(R.id.mv_progress);// SeekBar
        mPlayProgressBar.setOnSeekBarChangeListener(mSeekBarListener);
        // With the progress scale used in onPlayPositionUpdate (0–1000), each arrow key moves the
        // bar by a tenth of the duration.
        mPlayProgressBar.setKeyProgressIncrement(100);

        mBtnsLayout = viewFinder.findViewById(R.id.layout_btns);// 播放控制所有按钮的布局

        mBufferringTipsTv = (TextView) viewFinder.findViewById(R.id.tv_bufferring_tips);

        // Cosmetic adjustments; any failure here is swallowed so that view setup still completes.
        try {
            mLoadingView.setPadding(0, 0, 0, 0);
            mEndView.setBackgroundResource(R.drawable.main_bg);
            mEndView.setPadding(0, 0, 0, 0);
        } catch (Throwable ignored) {
        }
        initTab(viewFinder);
        initGridView(viewFinder);
        // Starts in the loading page, with fields reset and the current chapter shown.
        onStateChanged(PlayState.PREPAREING);
    }

    private void initGridView(ViewFinder viewFinder) {
        mHoriGridView = (HorizontalGridView) viewFinder.findViewById(R.id.v_gridview);
        // Item clicks from the grid rows are routed to doClickItemVideo.
        mPresenter = new PlayVideoPresenter(new PlayVideoPresenter.OnVideoItemClickListener() {
            @Override
            public void onClick(CommonBean bean) {
                doClickItemVideo(bean);
            }
        });
        mHoriDataAdapter = new ArrayObjectAdapter(mPresenter);
        mHoriAdapter = new ItemBridgeAdapter(mHoriDataAdapter);
        mHoriGridView.setAdapter(mHoriAdapter);
        mHoriGridView.setFocusScrollStrategy(HorizontalGridView.FOCUS_SCROLL_ALIGNED);
        mHoriGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AppLog.e("TAG", "mHoriGridView onFocusChange():" + hasFocus);
            }
        });
    }

    /**
     * Finds the clicked item's position in the player's current playlist by comparing mRid,
     * updates the highlight, then asks the manager to play that index. Nothing happens for a null
     * bean or an empty playlist.
     */
    public void doClickItemVideo(CommonBean bean) {
        CurPlaylist curPlaying = DuoPlayer.Video().getPlaylist();
        if (null == bean || ListUtils.isEmpty(curPlaying)) {
            return;
        } else {
            List<CommonBean> list = new ArrayList<>();
            int index = 0;
            // If several entries share the rid, the last one wins. If none match, index stays 0
            // and the first item plays.
            for (int i = 0; i < curPlaying.size(); i++) {
                list.add(curPlaying.get(i));
                if (bean.mRid == curPlaying.get(i).mRid) {
                    index = i;
                }
            }
            updateMusicInfo(index, bean);
            if (mVideoMgr != null) {
                mVideoMgr.playByIndex(index);
            }
        }
    }


    private void initTab(ViewFinder viewFinder) {
        mTabSpeed = (TvTabLayout) viewFinder.findViewById(R.id.tl_speed2);
        mVCircle = viewFinder.findViewById(R.id.v_circle);

        mTabLayout = (TvTabLayout) viewFinder.findViewById(R.id.bottom_tab);
        // When speed control is off, the second tab is removed, so tab positions become 0 = list
        // and 1 = the circle view. Otherwise they are 0 = list, 1 = speed, 2 = circle.
        // updateCtrlView relies on this layout.
        if (!SpeedUtils.enable()) {
            mTabLayout.removeTabAt(1);
        }
        mTabLayout.addOnTabSelectedListener(new TvTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TvTabLayout.Tab tab) {
                AppLog.e(TAG, "tabLayout onTabSelected():" + tab.getPosition());
                // Each tab change swaps the visible row and restarts the 10 s side-panel timer.
                updateCtrlView(tab.getPosition());
                delayHideLv();
            }

            @Override
            public void onTabUnselected(TvTabLayout.Tab tab) {
                AppLog.e(TAG, "tabLayout onTabUnselected():" + tab.getPosition());
            }

            @Override
            public void onTabReselected(TvTabLayout.Tab tab) {
                AppLog.e(TAG, "tabLayout onTabReselected():" + tab.getPosition());
            }
        });
        // Tab text backgrounds are drawn only while the tab row has focus; losing focus clears
        // them to no background.
        mTabLayout.setOnFocusChangeListener((v, hasFocus) -> {
            AppLog.e(TAG, "tabLayout onFocusChange():" + hasFocus);
            for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                TvTabLayout.Tab tab = mTabLayout.getTabAt(i);
                TvTabLayout.TabView tabView = tab.getTabView();
                if (tabView.getTextView() != null) {
                    tabView.getTextView().setBackgroundResource(hasFocus ? R.drawable.selector_bg_play_tab : 0);
                }
            }
        });

        mTabSpeed.addOnTabSelectedListener(new TvTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TvTabLayout.Tab tab) {
                AppLog.e(TAG, "TabSpeed onTabSelected():" + tab.getPosition());
                logState(tab);
                delayHideLv();
            }

            @Override
            public void onTabUnselected(TvTabLayout.Tab tab) {
                AppLog.e(TAG, "TabSpeed onTabUnselected():" + tab.getPosition());
                logState(tab);
            }

            // Logs the focus, activation, and selection flags of a speed tab's text; it has no
            // effect on the UI.
            private void logState(TvTabLayout.Tab tab) {
                View view = tab.getView();
                if (view != null) {
                    TextView tv = (TextView) view.findViewById(android.R.id.text1);
                    AppLog.e(TAG, "tv的各种状态 isFocused："+tv.isFocused()+" isActivated："+tv.isActivated()+" isSelected："+tv.isSelected());
                }
            }

            @Override
            public void onTabReselected(TvTabLayout.Tab tab) {
                AppLog.e(TAG, "TabSpeed onTabReselected():" + tab.getPosition());
                logState(tab);
            }
        });
        mTabSpeed.setOnFocusChangeListener((v, hasFocus) -> {
            AppLog.e(TAG, "TabSpeed onFocusChange():" + hasFocus);
        });
    }

    /**
     * Shows only the row that matches the selected tab position. The mapping depends on whether
     * initTab removed the speed tab.
     */
    private void updateCtrlView(int position) {
        if (mHoriGridView != null) {
            mHoriGridView.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        }
        if (SpeedUtils.enable()) {
            mTabSpeed.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
            if (position == 1) {
                // Opening the speed row selects the tab for the current speed and refreshes its
                // markers and click handlers.
                mTabSpeed.selectTab(SpeedUtils.getVideoSpeed().getIndex());
                udpateSpeedStateInfo();
            }
            mVCircle.setVisibility(position == 2 ? View.VISIBLE : View.INVISIBLE);
        } else {
            mVCircle.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Marks the active speed: its icon is shown and its text uses the selector colour, while every
     * other tab gets a hidden icon and white text. Click listeners are re-attached on each call,
     * each capturing its own tab index.
     */
    private void udpateSpeedStateInfo() {
        for (int i = 0; i < mTabSpeed.getTabCount(); i++) {
            TvTabLayout.Tab tab = mTabSpeed.getTabAt(i);
            View view = tab.getView();
            if (view != null) {
                view.findViewById(R.id.iv_speed_icon).setVisibility(i == SpeedUtils.getVideoSpeed().getIndex() ? View.VISIBLE : View.INVISIBLE);
                if (i == SpeedUtils.getVideoSpeed().getIndex()) {
                    ((TextView) (view.findViewById(android.R.id.text1)))
                            .setTextColor(mActivity.getResources().getColorStateList(R.color.selector_video_speed_text));
                } else {
                    ((TextView) (view.findViewById(android.R.id.text1)))
                            .setTextColor(Color.WHITE);
                }
                final int index = i;
                view.findViewById(R.id.v_speed_item_container).setOnClickListener(v -> onSpeedItemClick(index));
            }
        }
    }

    /**
     * Handles the remote's centre key for the speed row. It applies the first tab whose text is
     * selected or activated, and only while that row is visible and focused.
     */
    @Override
    public void onLvCenterEvent() {
        if (mTabSpeed.getVisibility() == View.VISIBLE && mTabSpeed.hasFocus()) {
            // 找到选中的项
            for (int i = 0; i < mTabSpeed.getTabCount(); i++) {
                TvTabLayout.Tab tab = mTabSpeed.getTabAt(i);
                View view = tab.getView();
                if (view != null) {
                    TextView textView = (TextView) view.findViewById(android.R.id.text1);
                    if (textView.isSelected() || textView.isActivated()) {
                        onSpeedItemClick(i);
                        break;
                    }
                }

            }
        }
    }

    /**
     * 点击速度项后进行速度切换
     */
    private void onSpeedItemClick(int pos) {
        // Applies the speed first, then closes the side panel, even when the speed did not change.
        updateSpeed(VideoSpeed.getSpeedByIndex(pos));
        onHideCtrlLv();
    }

    @Override
    public void appendList(DuoList<CommonBean> lst) {
        // Passes the extra items straight to the player's playlist; the grid row is not refreshed
        // here.
        DuoPlayer.Video().appendlist(lst);
    }

    @Override
    public void setDataList(CommonBean pBean, DuoList<? extends CommonBean> list, int index) {
        // The player's playlist and the grid row are filled from the same list, so grid positions
        // match playlist indexes. This is what updateMusicInfo and doClickItemVideo rely on.
        DuoPlayer.Video().setPlaylist(pBean, list, index);
        if (!ListUtils.isEmpty(list)) {
            mPresenter.setFirstRid(list.get(0).mRid);
        }
        // Clears the row, then inserts the new items.
        mHoriDataAdapter.clear();
        mHoriDataAdapter.addAll(0, list);
    }

    /**
     * Clears per-item display state before a new item prepares. In DLNA mode the title is kept,
     * because it is not taken from the playlist.
     */
    private void reset() {
        mDuration = 0;
        if (!isDLNA) {
            mTitleTv.setText("");
        }

        mTvProg.setText("00:00");
        mTvDur.setText("00:00");
        mPlayProgressBar.setProgress(0);
        mPlayProgressBar.setSecondaryProgress(0);
        mHasSendLog = false;
    }

    /**
     * The side panel is visible only in STATE_CTRL_LV. Entering that state opens the list tab,
     * focuses the tab row, and starts the 10 s auto-close.
     */
    private void showCtrlRv(int state) {
        mCtrlViewLv.setVisibility(state == STATE_CTRL_LV ? View.VISIBLE : View.GONE);
        if (state == STATE_CTRL_LV) {
            mHoriGridView.setVisibility(View.VISIBLE);
            mTabLayout.selectTab(0);
            mTabLayout.requestFocus();
            delayHideLv();
        }
    }

    /**
     * 有操作刷新隐藏的handler
     */
    @Override
    public void onShowLvKeyEvent() {
        delayHideLv();
    }

    /**
     * Removes any pending close first, so repeated input keeps pushing the close 10 s into the
     * future instead of queuing several.
     */
    private void delayHideLv() {
        mLvHideHandler.removeCallbacksAndMessages(null);
        mLvHideHandler.sendEmptyMessageDelayed(10, HIDE_LV_TIME);
    }

    /**
     * Central state switch. It first cancels any pending auto-hide, so callers that want the
     * controls to disappear must call hideCtrl after this. It then sets the visibility of each
     * page section for the new state.
     */
    private void setPageState(final int state) {
        hideHandler.removeCallbacksAndMessages(null);
        showLoading(state == STATE_LOADING);
        mCtrlView.setVisibility(isCtrState(state) ? View.VISIBLE : View.GONE);
        showCtrlRv(state);
        mEndView.setVisibility(state == STATE_FAILED ? View.VISIBLE : View.GONE);

        switch (state) {
            case STATE_CTRL:
            case STATE_BUFFERING:
            case STATE_SHARE:
                // The three control-like states share one panel: the buttons appear only in
                // STATE_CTRL, the buffering tip only in STATE_BUFFERING, and focus always goes to
                // play/pause.
                mBtnsLayout.setVisibility(state == STATE_CTRL ? View.VISIBLE : View.GONE);
                mBufferringTipsTv.setVisibility(state == STATE_BUFFERING ? View.VISIBLE : View.GONE);
                mPlayPauseBtn.requestFocus();
                break;
            case STATE_PLAYING:
                mIsSeeking = false;
                break;
            case STATE_FAILED:
                mRetryPlay.setVisibility(View.VISIBLE);
                // Focus moves to the retry button after a 200 delay through MessageManager instead
                // of immediately.
                MessageManager.getIns().asyncRun(200, new MessageManager.Runner() {
                    @Override
                    public void call() {
                        mRetryPlay.requestFocus();
                    }
                });
                break;
            case STATE_IDLE:
                setToIdle();
                break;
            case STATE_COMPLETED:
                // Reaching the end moves straight on to the next item through the manager.
                mVideoMgr.next();
                break;
        }
        mCurPageState = state;
    }

    @Override
    public boolean isCtrlLvShow() {
        return mCurPageState == STATE_CTRL_LV;
    }

    /**
     * 加载状态下，显示歌曲名
     */
    private void showLoading(boolean isShow) {
        // In loading mode the title shows the player's current chapter title, except in DLNA mode.
        mLoadingView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        showLoadingInner(isShow);
        if(isShow && !isDLNA){
            String chainName = DuoPlayer.Video().getCurChapterTitle();
            mTitleTv.setText(chainName);
        }
    }
    /**
     * Starts or stops the spinner only when the image's drawable is an AnimationDrawable; any
     * other drawable is left alone.
     */
    private void showLoadingInner(boolean bShow) {
        ImageView imageView = (ImageView) mLoadingView.findViewById(R.id.no_ad_loading);
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable anim = ((AnimationDrawable) imageView.getDrawable());
                if (bShow) {
                    imageView.setVisibility(View.VISIBLE);
                    anim.start();
                } else {
                    imageView.setVisibility(View.GONE);
                    anim.stop();
                }
            }
        }
    }

    private void setToIdle() {

    }

    /**
     * Schedules a return to the playing page 4000 ms later, replacing any return already pending.
     */
    private void hideCtrl() {
        hideHandler.removeCallbacksAndMessages(null);
        hideHandler.sendEmptyMessageDelayed(0, 4 * 1000);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A click on the main_layout view cycles the overlay. Loading ignores it, controls go back
        // to playing, playing shows controls with auto-hide, and the share state toggles playback.
        if (id == R.id.main_layout) {
            if (mCurPageState == STATE_LOADING)
                return;
            else if (mCurPageState == STATE_CTRL) {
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
        } else if (id == R.id.btn_play_pause) {
            if (mVideoPlayer != null) {
                // The icon is chosen from the state before toggling. Pausing shows the play icon
                // and keeps the controls (setPageState cancels auto-hide), while resuming shows
                // the pause icon and schedules auto-hide.
                if (mVideoPlayer.isPlaying()) {
                    mPlayPauseBtn.setImageResource(R.drawable.ic_play_state_play);
                    setPageState(STATE_CTRL);
                } else {
                    mPlayPauseBtn.setImageResource(R.drawable.ic_play_state_pause);
                    hideCtrl();
                }
                mVideoPlayer.playOrPause();
            }
        } else if (id == R.id.btn_retryplay) {
            if (mVideoPlayer != null) {
                mVideoPlayer.retryPlay();
            }
        }
    }


    /**
     * Asks the player only while the cached value is 0 or less. After a positive value is cached,
     * it is returned until reset() or onDurationUpdate changes it.
     */
    private int getDuration() {
        if (mDuration <= 0 && mVideoPlayer != null) {
            mDuration = mVideoPlayer.getDuration();
        }
        return mDuration;
    }

    /**
     * A null bean falls back to the player's current chapter, and pos -1 falls back to
     * DVideoPlayer's current index. Both the old and new rows are refreshed so that the highlight
     * moves.
     */
    @Override
    public void updateMusicInfo(int pos, CommonBean bean) {
        if (null == bean) {
            bean = DuoPlayer.Video().getCurrentChapter();
        }
        if (null == bean) {
            return;
        }
        if (pos == -1) {
            pos = DVideoPlayer.getIns().getCurrentIndex();
        }
        mTitleTv.setText(bean.mName);
        if (mHoriGridView != null) {
            mHoriGridView.setSelectedPosition(pos);
        }
        int oldIndex = mPresenter.getPlayIndex();
        mPresenter.setPlayBean(bean, pos);
        mHoriAdapter.notifyItemChanged(oldIndex);
        mHoriAdapter.notifyItemChanged(pos);
    }

    @Override
    public void onDurationUpdate(int duration) {
        // getDuration may first fill the cache from the player, and the reported value replaces it
        // only when the two differ.
        if (getDuration() != duration) {
            mDuration = duration;
        }
    }

    @Override
    public void onDestroy() {
        // Pending hide messages are dropped so that neither handler touches the views after
        // destruction.
        mLvHideHandler.removeCallbacksAndMessages(null);
        hideHandler.removeCallbacksAndMessages(null);
        mVideoMgr = null;
    }

    @Override
    public void onBufferingUpdate(int percent) {
        AppLog.e(TAG, "缓存进度更新：" + percent);
        // Scales the percentage to the 0–1000 bar range. For example, 45 % becomes 450.
        mPlayProgressBar.setSecondaryProgress(percent * 10);
    }

    @Override
    public void onPlayPositionUpdate(int position) {
        // Ignored during a drag or a pending seek, so the bar keeps the user's target.
        if (mIsSeeking || mTracking) {
            return;
        }

        int duration = getDuration();
        if (duration != 0) {
            // Example: position 30000 of 120000 gives progress 250. The time labels are skipped
            // while the duration is 0.
            float pos = 1000f * position / duration;
            mPlayProgressBar.setProgress((int) pos);
            setTvTime(position, duration);
        }

        int playProgress = mVideoPlayer != null ? mVideoPlayer.getPlayProgress() : 0;
        if (!mHasSendLog) {
            // The play event is sent once, after the player's progress passes 5000. Because
            // reset() clears the flag, it can fire again for the next item.
            if (playProgress > 5000) {
                LogPlayUtils.logPlay();
                mHasSendLog = true;
            }
        }
    }

    @Override
    public void onStateChanged(PlayState state) {
        switch (state) {
            // A new item clears the display, shows its title and highlight, and shows the loading
            // page.
            case PREPAREING:
                reset();
                updateMusicInfo(-1, null);
                setPageState(STATE_LOADING);
                break;
            case COMPLETED:
                setPageState(STATE_COMPLETED);
                break;
            case PREPARED:
            case PLAYING:
                // After a buffering stall, playback resuming shows the controls briefly with
                // auto-hide. Otherwise, the plain playing page is shown.
                if (mCurPageState == STATE_BUFFERING) {
                    setPageState(STATE_CTRL);
                    hideCtrl();
                } else {
                    setPageState(STATE_PLAYING);
                }
                mPlayPauseBtn.setImageResource(R.drawable.ic_play_state_pause);
                mIsSeeking = false;
                break;
            case BUFFERING:
                // Buffering is shown only when the last non-buffering state was neither PREPAREING
                // nor PREPARED, so buffering before the first frame stays on the loading page.
                if (mCurPlayState != PlayState.PREPAREING && mCurPlayState != PlayState.PREPARED) {
                    setPageState(STATE_BUFFERING);
                }
                // Returning here skips the update below, so mCurPlayState always holds the last
                // state other than BUFFERING.
                return;
            case ERROR:
                setPageState(STATE_FAILED);
                break;
            case PAUSED:
                setPageState(STATE_CTRL);
                mPlayPauseBtn.setImageResource(R.drawable.ic_play_state_play);
                break;
        }
        mCurPlayState = state;
    }

    @Override
    public void onTitleUpdate(String title) {
    }

    public void onQualityUpdate(PlayQuality.VideoQuality qType) {

    }

    @Override
    public void onSeekComplete() {
        mIsSeeking = false;
        setPageState(STATE_CTRL);
        hideCtrl();
    }

    @Override
    public boolean onError(int what, int extra) {
        // Any player error shows the failure page with the retry button; true is returned for
        // every error.
        setPageState(STATE_FAILED);
        return true;
    }

    protected void setTvTime(int progress, int duration) {
        mTvProg.setText(FormatUtils.getTimeStr(progress));
        mTvDur.setText(FormatUtils.getTimeStr(duration));
    }

    @Override
    public void setVisible(boolean flag) {
        mPluginView.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPagePause() {
        // Leaving the page switches to idle, which hides the loading, control, side, and failure
        // sections and cancels auto-hide.
        setPageState(STATE_IDLE);
    }

    @Override
    public void onPageResume() {

    }

    @Override
    public void onShowCtrl() {
        if (mCurPageState == STATE_PLAYING) {
            setPageState(STATE_CTRL);
            hideCtrl();
        } else {
            setPageState(STATE_CTRL);
        }
    }

    @Override
    public void onShowCtrlLv() {}

    @Override
    public void onHideCtrlLv() {
        if (mVideoPlayer != null) {
            boolean playing = mVideoPlayer.isPlaying();
            if (playing) {
                setPageState(STATE_PLAYING);
            } else {
                setPageState(STATE_CTRL);
            }
            mLvHideHandler.removeCallbacksAndMessages(null);
        }
    }

    public void stopAutoHideCtrl() {
        // Cancels the pending return to the playing page, leaving the controls on screen.
        hideHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setDLNA(boolean isDlna) {
        isDLNA = isDlna;
    }

    @Override
    public void OnVideoSizeChangedListener(int x, int y) {

    }

    @Override
    public boolean isCtrlShow() {
        return mCurPageState == STATE_CTRL
                || mCurPageState == STATE_BUFFERING
                || mCurPageState == STATE_SHARE
                || mCurPageState == STATE_FAILED
                || mCurPageState == STATE_LOADING;
    }

    /**
     * Does nothing when no player is set or the speed is already active. Otherwise, it records an
     * analytics event, shows the speed's hint, stores the speed in SpeedUtils, and applies it to
     * the player, in that order.
     */
    public void updateSpeed(VideoSpeed videoSpeed) {
        if (mVideoPlayer != null) {
            if (SpeedUtils.getVideoSpeed() == videoSpeed) return;
            Analytics.Ins.sendEvent("speed_info", "choose_" + videoSpeed.getDes());
            ToastUtils.showToast(videoSpeed.getHint());
            SpeedUtils.setVideoSpeed(videoSpeed);
            mVideoPlayer.updateSpeed(videoSpeed);
        }
    }

    @Override
    public void requestFocus() {
        if (mPlayPauseBtn != null) {
            mPlayPauseBtn.setFocusable(true);
        }
    }

    /**
     * The states that show the shared control panel in setPageState.
     */
    private boolean isCtrState(int pageState) {
        return pageState == STATE_CTRL
                || pageState == STATE_BUFFERING
                || pageState == STATE_SHARE;
    }

    /**
     * Created by the no-argument Handler constructor, so it runs on the looper of the thread that
     * builds the plugin. Field initializers run before the constructor body, so it already exists
     * when initPluginView calls setPageState. Any message returns to the playing page.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setPageState(STATE_PLAYING);
        }
    };
}

/*
 * Plays the current chapter's video URL through a TXVodPlayer and reports state, position and
 * duration to a plugin obtained from the IVideoMgr. The fragment is built with newInstance and
 * registers itself as the Melnodex-source player in onCreateView. Playback starts through
 * loadMVUrl, then beginRequest, then requestMvUrl, which drops the old player so that getPlayer
 * lazily builds a fresh one with its event listener. The listener turns player events into
 * PlayState values. A one-second KwTimer drives refreshView for progress and, while nothing is
 * playing, counts ticks until a stall is reported as an error. Error counts are kept per chapter
 * rid.
 */
package com.melnodex.child.story4tv.view.frg;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.KwTimer;
import com.melnodex.child.story4tv.base.utils.NetworkStateUtil;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.messagemgr.MessageManager;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.SourceType;
import com.melnodex.child.story4tv.media.VideoSpeed;
import com.melnodex.child.story4tv.media.data.CurPlaylist;
import com.melnodex.child.story4tv.media.data.PlayState;
import com.melnodex.child.story4tv.media.mgr.DuoPlayer;
import com.melnodex.child.story4tv.thirdparty.umeng.Analytics;
import com.melnodex.child.story4tv.view.utils.SpeedUtils;
import com.melnodex.child.story4tv.view.utils.TestUserUtils;
import com.melnodex.child.story4tv.view.utils.TxUtils;
import com.melnodex.child.story4tv.view.widget.video.IVideoMgr;
import com.melnodex.child.story4tv.view.widget.video.IVideoPlayer;
import com.melnodex.child.story4tv.view.widget.video.IVideoPlugin;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TxPlayerFrg extends BaseFragment implements KwTimer.Listener, IVideoPlayer {

    public static final String Tag = "TxPlayerFrg";
    public static final String QUALITYTYPE_HIGH = "MP4";
    protected static final int ERROR_REPLAY_MAX = 5;
    /**
     * Both limits are milliseconds and onTimer divides them by timeRefreshInter, so at 1000 ms per
     * tick they become 12 and 32 ticks.
     */
    private static final int CHANGE_URL_TIME = 12000;
    private static final int FAILED_LIMITE_TIME = 32000;
    private Uri mPlayUri = null;
    public String mvQuality = null;
    KwTimer timer = new KwTimer(this);
    int oldPlayPos = 0;
    int oldDuration = 0;
    int playingPosition = 0;
    //是否在调整视频清晰度
    boolean bChangingQuality = false;
    /**
     * Tick counter for onTimer's stall check: -1 after a reported stall, 0 when a request starts,
     * -2 once playback starts; only values of 0 or more are counted.
     */
    int timeCount = -1;
    int timeRefreshInter = 1000;
    private boolean mHasCache = false;
    private boolean mHasDestroyView = false;
    private IVideoMgr mBaseVideoMgr;
    private IVideoPlugin mPlugin = null;
    private boolean mIsFirstResume = true;
    private int noNetWorkErrTimes = 0;
    private boolean mPlayWhenBack = true;
    /**
     * Together with mCurRid, records whether the one-time url-change mark has been set for the
     * chapter with that rid; isChangedUrl clears it when the rid changes.
     */
    private boolean mChangedUrl = false;
    private long mCurRid = 0;
    boolean showToasted = false;
    boolean isUserDownloadingMV = false;//用户是否在该页面触发了下载MV的操作
    //视频播放错误回调,处理机制策略
    protected long playErrorMvId = 0;
    protected int playErrorCount = 0;
    //是否需要显示切换源弹窗
    protected boolean needShowDlg = false;
    //是否是第一次切歌事件
    protected boolean isFirstPlayNextEvent = false;
    private TXVodPlayer mVodPlayer;
    private TXCloudVideoView mPlayerView;

    /**
     * mBaseVideoMgr is only set here, and onCreateView, quit and next dereference it, so the
     * fragment has to be created through this factory.
     */
    public static TxPlayerFrg newInstance(IVideoMgr videoMgr) {
        TxPlayerFrg frg = new TxPlayerFrg();
        frg.mBaseVideoMgr = videoMgr;
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.d(Tag, "onCreateView");
        mHasDestroyView = false;
        View view = inflater.inflate(R.layout.frg_duo_tx_player, container, false);
        mPlayerView = (TXCloudVideoView) view.findViewById(R.id.v_tx_player);
        // getPlayer creates the player on first use, so the render view is bound before the plugin
        // is registered.
        getPlayer().setPlayerView(mPlayerView);
        // Until this returns, mPlugin is null and the listener's null checks drop state changes.
        mPlugin = mBaseVideoMgr.registerMgr(this, SourceType.Melnodex);
        updateMusicInfo(DuoPlayer.Video().getCurrentChapter());
        return view;
    }


    @Override
    public void onDestroyView() {
        AppLog.d(Tag, "onDestroyView");
        if (null != timer)
            timer.stop();
        // The player listener and onTimer both read this flag, so callbacks that arrive after the
        // view is gone are ignored.
        mHasDestroyView = true;
        super.onDestroyView();
    }

    /**
     * Lazily creates the player and returns the same instance until beginRequest or onPagePause
     * sets mVodPlayer to null; the next call then builds a new player with a new listener. The
     * constructor never yields null, so callers' null checks always pass.
     */
    synchronized TXVodPlayer getPlayer() {
        if (null == mVodPlayer) {
            mVodPlayer = new TXVodPlayer(getAct());
            mVodPlayer.setRenderMode(1);
            mVodPlayer.setVodListener(new ITXVodPlayListener() {
                @Override
                public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
                    if (mHasDestroyView) {
                        AppLog.d(Tag, "onStateChanged, mvFrag 已经退出，不在处理消息通知");
                        return;
                    }
                    if (event == 2005) {//播放进度
                        AppLog.e(Tag, "onPlayEvent:" + event + " data:" + bundle.toString());
                    } else if (event == 2013) {
                        if (mPlugin != null) {
                            // A nonzero playingPosition means playback had already progressed, so
                            // the wait is reported as buffering rather than preparing.
                            if (playingPosition > 0)
                                mPlugin.onStateChanged(PlayState.BUFFERING);
                            else mPlugin.onStateChanged(PlayState.PREPAREING);
                        }
                    } else if (event == 2004) {//开始播放
                        TestUserUtils.sendInfo(true, "play");
                        if (mPlugin != null) {
                            // Setting -2 stops onTimer's stall counting, and clearing
                            // playErrorCount lets a chapter that recovered start its error budget
                            // again.
                            timeCount = -2;
                            playErrorCount = 0;
                            mPlugin.onStateChanged(PlayState.PLAYING);
                        }
                    } else if (event == 2006) {//播放结束
                        if (mPlugin != null)
                            mPlugin.onStateChanged(PlayState.COMPLETED);
                    } else if (event == -2301 || //失败
                            event == -2305 ||
                            event == -6004 ||
                            event == -6006 ||
                            event == -6007 ||
                            event == -6008 ||
                            event == -6009 ||
                            event == -6010 ||
                            event == -2306 ||
                            event == 2101 ||
                            event == 2102 ||
                            event == 2103 ||
                            event == 2106 ||
                            event == -2304 ||
                            event == -2303) {
                        TestUserUtils.sendInfo(true, "error" + event);
                        // Trace for one rid with no successful start in between: the first error
                        // sets the count to 0, then 1, 2, 3, and the fifth error makes it 4, which
                        // exceeds 3 and raises onError.
                        addPlayErrorCount();
                        if (playErrorCount > 3) {
                            mPlugin.onError(-1, event);
                            return;
                        }
                        // Below the limit the error is not shown as a failure; the plugin only
                        // sees buffering or preparing.
                        if (playingPosition > 0)
                            mPlugin.onStateChanged(PlayState.BUFFERING);
                        else mPlugin.onStateChanged(PlayState.PREPAREING);
                        Analytics.Ins.sendEvent("tx_player_video", "onError code: " + event);
                        // Only this code additionally calls TxUtils.sendEventH265Fail.
                        if (event == -2304) {
                            TxUtils.sendEventH265Fail();
                        }
                    }
                }

                @Override
                public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

                }
            });
        }
        return mVodPlayer;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes to quit and is consumed; every other key returns false so it is handled
        // elsewhere.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AppLog.d(Tag, "KEYCODE_BACK");
                quit();
                return true;
        }
        return false;
    }

    /**
     * Only ensures a player instance exists; it does not stop or release anything.
     */
    void clearMedia() {
        getPlayer();
    }

    /**
     * Turns the activity window's fullscreen flag on or off.
     */
    private void setFullscreen(boolean fullscreen) {
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (fullscreen) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Stops and discards the current player so that requestMvUrl's getPlayer call starts from a
     * fresh instance.
     */
    private void beginRequest() {
        mvQuality = QUALITYTYPE_HIGH;
        bChangingQuality = true;
        isUserDownloadingMV = false;
        getPlayer().stopPlay(true);
        mVodPlayer = null;
        requestMvUrl();
    }


    @Override
    public void onPageResume(boolean isBuyVip) {
        AppLog.d(Tag, "fragment resume");
        timer.start(timeRefreshInter);
        // The first resume only starts the timer. Later resumes reload, because onPagePause
        // stopped and dropped the player.
        if (mIsFirstResume) {
            mIsFirstResume = false;
            return;
        }
        loadMVUrl();
    }


    /**
     * Returns early when there is no current bean; otherwise only the mode is logged.
     */
    private void logStartPlay(String mode) {
        CommonBean song = DuoPlayer.Video().getPlaylist().getCurBean();
        if (song == null)
            return;
        int rid = (int) song.mRid;
        AppLog.e("startPlay", "logStartPlay:" + mode);
    }


    @Override
    public void loadMVUrl() {
        AppLog.i(Tag, "loadMVUrl in, thread id:" + Thread.currentThread().getId());
        mHasCache = false;
        mvQuality = QUALITYTYPE_HIGH;
        timer.start(timeRefreshInter);
        CurPlaylist list = DuoPlayer.Video().getPlaylist();
        if (null == list)
            return;
        CommonBean bean = list.getCurBean();
        // Only Melnodex-source beans are played here. Anything else shows a toast and loads nothing.
        if (null == bean || bean.mResSrc != SourceType.Melnodex) {
            ToastUtils.showLongToast("该视频无法播放");
            return;
        }
        noNetWorkErrTimes = 0;
        beginRequest();
    }

    @Override
    public void updateSpeed(VideoSpeed curSpeed) {
        if (getPlayer() != null)
            getPlayer().setRate(curSpeed.getSpeed());
    }

    @Override
    public void onPagePause() {
        AppLog.d(Tag, "fragment pasue");
        timer.stop();
        // clearMedia and getPlayer return the same instance here, so mPlayWhenBack captures
        // whether that player was playing before it is stopped and dropped.
        clearMedia();
        TXVodPlayer player = getPlayer();
        mPlayWhenBack = player.isPlaying();
        player.stopPlay(true);
        mVodPlayer = null;
        setFullscreen(false);
        clearVideoView();
    }

    private void requestMvUrl() {
        // Uses getCurrentChapter, and does nothing when there is no chapter, so timeCount stays
        // unchanged.
        CommonBean bean = DuoPlayer.Video().getCurrentChapter();
        if (bean == null) {
            return;
        }
        AppLog.d(Tag, "requestMvUrl");
        // Zero arms onTimer's stall counting for this request.
        timeCount = 0;
        if (getPlayer() != null) {
            // The saved speed is applied before startVodPlay, and the render view is rebound
            // afterwards.
            updateSpeed(SpeedUtils.getVideoSpeed());
            getPlayer().startVodPlay(bean.mUrl);
            if (mPlayerView != null) {
                getPlayer().setPlayerView(mPlayerView);
            }
        }
    }

    @Override
    public void onTimer() {
        // Progress is refreshed on every tick. The stall checks below only run while the player is
        // not playing.
        refreshView();

        if (getPlayer() != null && getPlayer().isPlaying()) {
            return;
        }

        if (mHasDestroyView) {
            AppLog.d(Tag, "onTimer, Frg has destroyed, return");
            // The timer stops itself once the view is destroyed, so it does not keep ticking for a
            // dead fragment.
            timer.stop();
            return;
        }
        if (timeCount < 0)
            return;
        ++timeCount;
        CommonBean bean = DuoPlayer.Video().getCurrentChapter();
        // At 1000 ms per tick: tick 13 (13 > 12) only marks the url change for this rid. Later
        // ticks fall to the else branch until tick 33 (33 > 32), which resets the counter to -1,
        // counts an error and reports ERROR.
        if (timeCount > CHANGE_URL_TIME / timeRefreshInter && null != bean && !isChangedUrl(bean.mRid)) {
            markChangedUrl(bean.mRid);
        } else if (timeCount > FAILED_LIMITE_TIME / timeRefreshInter) {
            timeCount = -1;
            AppLog.e("lxpmoon", "playNextMv");
            addPlayErrorCount();
            if (mPlugin != null)
                mPlugin.onStateChanged(PlayState.ERROR);
            mChangedUrl = false;
        }
    }

    protected void addPlayErrorCount() {
        CommonBean bean = DuoPlayer.Video().getCurrentChapter();
        if (null == bean) {
            return;
        }
        // A new rid starts its count at 0 instead of incrementing, so the first error for a
        // chapter does not count against it.
        if (playErrorMvId != bean.mRid) {
            playErrorMvId = bean.mRid;
            playErrorCount = 0;
        } else {
            ++playErrorCount;
        }
    }

    private boolean isChangedUrl(long rid) {
        // Reading the flag has a side effect: a different rid switches mCurRid and clears
        // mChangedUrl first.
        if (mCurRid != rid) {
            mCurRid = rid;
            mChangedUrl = false;
        }
        return mChangedUrl;
    }

    private void markChangedUrl(long rid) {
        if (mCurRid != rid) {
            mCurRid = rid;
        }
        mChangedUrl = true;
    }

    private int getBufferedPercent() {
        int bufferPercent = 0;
        TXVodPlayer player = getPlayer();
        if (player == null)
            return bufferPercent;
        // Buffer duration and duration are both in seconds, so 30 s buffered of 120 s gives 25. A
        // zero duration returns 0.
        float duration = getPlayer().getDuration();// 秒
        if (duration > 0)
            bufferPercent = (int) (player.getBufferDuration() / duration * 100);
        return bufferPercent;
    }

    void refreshView() {
        // Only runs while the fragment is resumed and playing. The position is captured here, and
        // the plugin callbacks are posted through MessageManager.asyncRun.
        if (!isResumed()) {
            return;
        }
        if (getPlayer().isPlaying()) {
            playingPosition = getCompayPlayProgress();
            if (mPlugin != null) {
                MessageManager.getIns().asyncRun(new MessageManager.Runner() {

                    @Override
                    public void call() {
                        mPlugin.onPlayPositionUpdate(playingPosition);
                        mPlugin.onDurationUpdate(getCompatDuration());
                        AppLog.e("TAG", "腾讯播放器的进度信息：" + playingPosition + " dur:" + getCompatDuration());
                    }
                });
            }
        }
    }


    public void updateMusicInfo(CommonBean bean) {
        // Seeds the title and the bean's stored duration before the player knows the real
        // duration; it is skipped while mPlugin is still unset.
        if (null != bean && null != mPlugin) {
            mPlugin.onTitleUpdate(bean.mName);
            mPlugin.onDurationUpdate(bean.mDuration);
        }
    }

    @Override
    public boolean isPlaying() {
        return getPlayer().isPlaying();
    }

    @Override
    public boolean isOpenBuyVip() {
        return false;
    }


    @Override
    public void quit() {
        mBaseVideoMgr.quit();
    }


    @Override
    public void playOrPause() {
        // Pausing reports PAUSED directly, while resuming reports nothing here.
        final TXVodPlayer player = getPlayer();
        if (player.isPlaying()) {
            player.pause();
            mPlugin.onStateChanged(PlayState.PAUSED);
        } else {
            player.resume();
        }
    }


    public void next() {
        // Stops and resets local state before the manager moves to the next item.
        stop();
        mBaseVideoMgr.next();
    }


    private void reset() {
        oldPlayPos = 0;
        oldDuration = 0;
        playingPosition = 0;
        mHasCache = false;
    }

    private void playNext(CommonBean bean) {
        if (bean == null)
            return;
        updateMusicInfo(bean);
        oldPlayPos = 0;
        playingPosition = 0;
        // isFirstPlayNextEvent is only set here, so on a mobile network needShowDlg is raised at
        // most once per fragment instance.
        if (NetworkStateUtil.isMobile() && isFirstPlayNextEvent == false) {
            //移动网络
            isFirstPlayNextEvent = true;
            needShowDlg = true;
        }

        getPlayer().stopPlay(true);

        AppLog.d(Tag, "playNext");
        // loadMVUrl goes through beginRequest, which stops and discards the player again before
        // the new request.
        loadMVUrl();
    }

    @Override
    public void stop() {
        AppLog.d(Tag, "Stop play mv");
        getPlayer().stopPlay(true);
        clearVideoView();
        reset();
    }

    public void clearVideoView() {

    }

    @Override
    public void replay() {
        CommonBean bean = DuoPlayer.Video().getCurrentChapter();
        playNext(bean);
    }

    @Override
    public int getDuration() {
        return getCompatDuration();
    }

    private int getCompatDuration() {
        int duration = 0;
        if (getPlayer() != null) {
            // The player's duration in seconds is scaled to milliseconds, so 95.5 s becomes 95500.
            duration =  (int) (getPlayer().getDuration() * 1000);
        }
        return duration;
    }

    @Override
    public boolean seekTo(int position) {
        final TXVodPlayer player = getPlayer();
        if (player != null) {
            final int playerDuration = getCompatDuration();
            int bufPercent = getBufferedPercent();
            // position and duration are both in milliseconds. With duration 100000 and position
            // 30000 the percent is 30. If 40% is buffered it seeks straight to 30 s; if only 20%
            // is buffered it clamps, seeks and reports BUFFERING. A percent of 100 or more does
            // nothing. With a zero duration, positive positions give an infinite ratio that casts
            // to Integer.MAX_VALUE, so no seek happens.
            int precent = (int) ((position * 1.0f / playerDuration) * 100);
            AppLog.d(Tag, "changeProgress, bufPercent:" + bufPercent + ", playPercent:" + precent);

            if (precent < 100) {
                //判断当前播放进度是否在当前缓冲范围
                if (precent <= bufPercent) {
                    int pos = position;
                    if (pos < 0)
                        pos = 0;
                    AppLog.e("SeekTo", "track seeTo::" + position);
                    // seek takes seconds and the integer division drops milliseconds, so 30500
                    // seeks to 30.
                    player.seek(pos / 1000);
                    return false;
                }
                playingPosition = position > playerDuration ? playerDuration
                        : position;
                if (player != null)
                    player.seek(playingPosition / 1000);
                AppLog.d("SeekTo", "at buffer outter:" + precent + ">" + bufPercent + "," + "but <" + playerDuration);
                mPlugin.onStateChanged(PlayState.BUFFERING);
            }
        }
        // Every path returns false, including the seeks above.
        return false;
    }

    @Override
    public void retryPlay() {
        AppLog.d(Tag, "retryPlay");
        loadMVUrl();
    }

    @Override
    public int getPlayProgress() {
        return getCompayPlayProgress();
    }


    private int getCompayPlayProgress() {
        int playTime = 0;
        if (getPlayer() != null)
            playTime = (int) (getPlayer().getCurrentPlaybackTime() * 1000);
        return playTime;
    }

    @Override
    public void requestFocus() {

    }
}

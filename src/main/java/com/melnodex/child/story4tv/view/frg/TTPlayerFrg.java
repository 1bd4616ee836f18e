/*
 * Plays the playlist's current video chapter through a TTVideoEngine on a TextureView, and reports
 * state, position, title and duration to the IVideoPlugin it gets by registering with the
 * IVideoMgr passed to newInstance. loadMVUrl checks the current item, beginRequest stops the
 * engine, and requestMvUrl gives the engine a direct-URL source and starts play. Engine callbacks
 * update mIsStatePlaying and forward states or error handling to the plugin, and each callback
 * returns early once the view is destroyed. A KwTimer calls onTimer every timeRefreshInter ms: it
 * pushes progress while playing, and while not playing it counts ticks from the last request until
 * it reports ERROR. getPlayer builds the engine lazily, and onDestroyView releases it, so the next
 * getPlayer call builds a new one.
 */
package com.melnodex.child.story4tv.view.frg;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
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
import com.melnodex.child.story4tv.view.widget.video.IVideoMgr;
import com.melnodex.child.story4tv.view.widget.video.IVideoPlayer;
import com.melnodex.child.story4tv.view.widget.video.IVideoPlugin;
import com.ss.ttm.player.PlaybackParams;
import com.ss.ttvideoengine.SeekCompletionListener;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.VideoEngineCallback;
import com.ss.ttvideoengine.source.DirectUrlSource;
import com.ss.ttvideoengine.source.strategy.CodecStrategy;

public class TTPlayerFrg extends BaseFragment implements KwTimer.Listener, IVideoPlayer {

    /**
     * Most lifecycle logs use Tag, while engine callbacks and errors log under TAG.
     */
    public static final String Tag = "TxPlayerFrg";
    private static final String TAG = "TTPlayerFrg";
    /**
     * Both limits are in milliseconds and onTimer divides them by timeRefreshInter, so with 1000
     * ms ticks they become 12 and 32 ticks.
     */
    private static final int CHANGE_URL_TIME = 12000;
    private static final int FAILED_LIMITE_TIME = 32000;
    protected static final int ERROR_REPLAY_MAX = 5;
    public static final String QUALITYTYPE_HIGH = "MP4";
    private Uri mPlayUri = null;
    public String mvQuality = null;
    /**
     * Ticks arrive in onTimer because this fragment is the timer's listener; onPageResume and
     * loadMVUrl start it, and onPagePause and onDestroyView stop it.
     */
    KwTimer timer = new KwTimer(this);
    int oldPlayPos = 0;
    int oldDuration = 0;
    /**
     * refreshView updates this from the engine's playback time; a value above zero makes
     * onPrepared and doHandleError report BUFFERING instead of PREPAREING.
     */
    int playingPosition = 0;
    boolean bChangingQuality = false;
    /**
     * Stall counter for onTimer: -1 is idle, requestMvUrl sets 0, and a switch to playing sets -2;
     * any negative value stops the counting.
     */
    int timeCount = -1;
    int timeRefreshInter = 1000;
    private boolean mHasCache = false;
    private TTVideoEngine mVodPlayer;
    private TextureView mTextureView;
    private Surface mSurface;
    /**
     * Set in onDestroyView so engine callbacks that arrive after teardown are ignored.
     */
    private boolean mHasDestroyView = false;
    private IVideoPlugin mPlugin = null;
    private IVideoMgr mBaseVideoMgr;
    /**
     * Mirrors the engine's last reported state; only state code 1 makes it true.
     */
    private boolean mIsStatePlaying = false;
    /**
     * The first onPageResume only starts the timer and skips loadMVUrl.
     */
    private boolean mIsFirstResume = true;
    private int noNetWorkErrTimes = 0;
    /**
     * mChangedUrl and mCurRid record whether the URL-change tick has already passed for item
     * mCurRid.
     */
    private boolean mChangedUrl = false;
    private long mCurRid = 0;

    /**
     * The manager must be set before onCreateView, because onCreateView registers with it to get
     * mPlugin.
     */
    public static TTPlayerFrg newInstance(IVideoMgr mgr) {
        TTPlayerFrg frg = new TTPlayerFrg();
        frg.mBaseVideoMgr = mgr;
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.d(Tag, "onCreateView");
        mHasDestroyView = false;
        View view = inflater.inflate(R.layout.frg_duo_tt_player, container, false);

        // Creating the engine before the texture listener is set means onSurfaceTextureAvailable
        // finds mVodPlayer non-null; if the engine is missing at that point, no Surface is made.
        getPlayer();
        mTextureView = view.findViewById(R.id.textureView);
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (mVodPlayer != null) {
                    // The Surface is kept in mSurface so setSurface can apply it again each time
                    // playback starts.
                    mSurface = new Surface(surface);
                    setSurface();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The engine is detached before the Surface is released; returning true lets the
                // TextureView release the SurfaceTexture itself.
                if (mVodPlayer != null) {
                    mVodPlayer.setSurface(null);
                }
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        // Registering yields the plugin, and the current chapter's stored title and duration are
        // then shown before the engine reports anything.
        mPlugin = mBaseVideoMgr.registerMgr(this, SourceType.Melnodex);
        updateMusicInfo(DuoPlayer.Video().getCurrentChapter());
        return view;
    }

    /**
     * Called when the texture becomes available and on every switch to playing; mSurface is passed
     * as it is, including null before a texture exists.
     */
    private void setSurface() {
        if (mVodPlayer != null) {
            mVodPlayer.setSurface(mSurface);
            mVodPlayer.setDisplayMode(mTextureView, 0);
        }
    }

    @Override
    public void onDestroyView() {
        AppLog.d(Tag, "onDestroyView");
        if(timer!=null) {
            timer.stop();
        }
        if (mVodPlayer != null) {
            // The field is cleared after the async release, so the next getPlayer call builds a
            // new engine with new callbacks.
            mVodPlayer.releaseAsync();
            mVodPlayer = null;
        }
        mIsStatePlaying = false;
        mHasDestroyView = true;
        super.onDestroyView();
    }

    /**
     * Synchronized lazy creation, so the callback is attached once for each engine instance.
     */
    synchronized TTVideoEngine getPlayer() {
        if (mVodPlayer == null) {
            mVodPlayer = new TTVideoEngine(getAct(), 0);
            mVodPlayer.setVideoEngineCallback(new VideoEngineCallback() {
                @Override
                public void onPlaybackStateChanged(TTVideoEngine engine, int playbackState) {
                    AppLog.e(TAG, "onPlaybackStateChanged " + engine + " " + playbackState);
                    if (mHasDestroyView) {
                        AppLog.d(Tag, "onStateChanged, mvFrag 已经退出，不在处理消息通知");
                        return;
                    }
                    mIsStatePlaying = (playbackState == 1);
                    if (playbackState == 1) {
                        if (mPlugin != null) {
                            // timeCount -2 stops onTimer's stall counting, and zeroing
                            // playErrorCount gives the item a fresh error budget after it plays.
                            timeCount = -2;
                            playErrorCount = 0;
                            mPlugin.onStateChanged(PlayState.PLAYING);
                        }
                        // The surface is applied again on each start so the texture is bound even
                        // if the engine was set up before it existed.
                        setSurface();
                    }
                }

                @Override
                public void onError(com.ss.ttvideoengine.utils.Error error) {
                    AppLog.e(TAG, "onError():" + error);
                    if (mHasDestroyView) {
                        AppLog.d(Tag, "onError, mvFrag 已经退出，不在处理消息通知");
                        return;
                    }
                    doHandleError(error.code);
                }

                @Override
                public void onPrepared(TTVideoEngine engine) {
                    if (mHasDestroyView) {
                        AppLog.d(Tag, "onPrepared, mvFrag 已经退出，不在处理消息通知");
                        return;
                    }
                    if (mPlugin != null) {
                        // A position above zero means the item had already played, so a new
                        // prepare is shown as buffering rather than first loading.
                        if (playingPosition > 0) {
                            mPlugin.onStateChanged(PlayState.BUFFERING);
                        } else {
                            mPlugin.onStateChanged(PlayState.PREPAREING);
                        }
                    }
                }

                @Override
                public void onCompletion(TTVideoEngine engine) {
                    if (mHasDestroyView) {
                        AppLog.d(Tag, "onCompletion, mvFrag 已经退出，不在处理消息通知");
                        return;
                    }
                    if (mPlugin != null) {
                        mPlugin.onStateChanged(PlayState.COMPLETED);
                    }
                }

                @Override
                public void onRenderStart(TTVideoEngine engine) {
                    int videoWidth = engine.getIntOption(43);
                    int videoHeight = engine.getIntOption(45);

                }
            });
            CodecStrategy.Decoder.isSupport(CodecStrategy.Dimension.h265_HARDWARE);
        }
        return mVodPlayer;
    }


    /**
     * addPlayErrorCount sets the count to 0 on the first error for an item, so errors 1 to 4 for
     * the same rid give counts 0 to 3 and only change the shown state, while the fifth (count 4)
     * reaches onError. The same counter is also raised by onTimer's stall limit.
     */
    private void doHandleError(int err) {
        TestUserUtils.sendInfo(true,"error tt:"+err);
        addPlayErrorCount();
        if (playErrorCount > 3) {
            mPlugin.onError(-1, err);
            return;
        }
        if (playingPosition > 0) {
            mPlugin.onStateChanged(PlayState.BUFFERING);
        } else {
            mPlugin.onStateChanged(PlayState.PREPAREING);
        }
        // The analytics event is sent only for errors that stay under the limit.
        Analytics.Ins.sendEvent("tt_player_video", "onError code: " + err);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppLog.d(Tag, "KEYCODE_BACK");
            quit();
            return true;
        }
        return false;
    }

    /**
     * Only makes sure an engine exists, so the stop call in onPagePause that follows has one even
     * after onDestroyView.
     */
    void clearMedia() {
        getPlayer();
    }

    /**
     * Flips only the FLAG_FULLSCREEN bit on the host activity's window and keeps the other flags,
     * so the fragment must be attached.
     */
    private void setFullscreen(boolean fullscreen) {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        if (fullscreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        window.setAttributes(attrs);
    }

    private void beginRequest() {
        mvQuality = QUALITYTYPE_HIGH;
        bChangingQuality = true;
        isUserDownloadingMV = false;
        // Stopping first keeps the previous source from playing while the new one is set.
        getPlayer().stop();
        requestMvUrl();
    }

    @Override
    public void onPageResume(boolean isBuyVip) {
        AppLog.d(Tag, "fragment resume");

        // The timer starts on every resume, the first included, because onPagePause stops it.
        timer.start(timeRefreshInter);
        if (mIsFirstResume) {
            mIsFirstResume = false;
            return;
        }
        loadMVUrl();
    }

    private void logStartPlay(String method) {
        CurPlaylist curPlaylist = DuoPlayer.Video().getPlaylist();
        CommonBean play = curPlaylist.getCurBean();

        if (play != null) {
            int videoId = (int) play.mRid;
            AppLog.e("startPlay", "logStartPlay:" + method);
        }
    }

    @Override
    public void loadMVUrl() {
        AppLog.i(Tag, "loadMVUrl in, thread id:" + Thread.currentThread().getId());
        // The timer starts before the playlist checks, so it keeps ticking even when this method
        // returns early.
        mHasCache = false;
        mvQuality = QUALITYTYPE_HIGH;
        timer.start(timeRefreshInter);//启动计时器
        CurPlaylist list = DuoPlayer.Video().getPlaylist();
        if (list == null) {
            return;
        }
        CommonBean bean = list.getCurBean();
        // Only items whose source is Melnodex can be played here. Any other item shows a toast and
        // nothing is requested.
        if (bean == null || bean.mResSrc != SourceType.Melnodex) {
            ToastUtils.showLongToast("该视频无法播放");
            return;
        }
        noNetWorkErrTimes = 0;
        beginRequest();
    }

    @Override
    public void updateSpeed(VideoSpeed speed) {
        if (getPlayer() != null) {
            PlaybackParams params = new PlaybackParams();
            params.setSpeed(speed.getSpeed());
            getPlayer().setPlaybackParams(params);
        }
    }

    @Override
    public void onPagePause() {
        AppLog.d(Tag, "fragment pasue");
        // The timer stops first so no stall ticks are counted while paused.
        timer.stop();
        clearMedia();
        getPlayer().stop();
        setFullscreen(false);
        clearVideoView();
    }

    private void requestMvUrl() {
        CommonBean bean = DuoPlayer.Video().getCurrentChapter();
        if (bean == null) {
            return;
        }
        AppLog.d(Tag, "requestMvUrl");
        // Stall counting starts from this request, and onTimer increments it on each tick that is
        // not playing.
        timeCount = 0;

        if (getPlayer() != null) {
            updateSpeed(SpeedUtils.getVideoSpeed());
            String url = bean.mUrl;
            // The cache key is the MD5 of the URL, so playing the same URL again maps to the same
            // cache entry.
            String key = TTVideoEngine.computeMD5(url);
            DirectUrlSource source = new DirectUrlSource.Builder()
                    .addItem(new DirectUrlSource.UrlItem.Builder().setUrl(url).setCacheKey(key).build())
                    .build();
            getPlayer().setStrategySource(source);
            getPlayer().play();
        }
    }

    public void clearVideoView() {
    }

    @Override
    public boolean isOpenBuyVip() {
        return false;
    }

    /**
     * refreshView runs on every tick; the stall logic below runs only while the engine is not
     * playing.
     */
    @Override
    public void onTimer() {
        refreshView();

        if (getPlayer() != null && mIsStatePlaying) {
            return;
        }

        if (mHasDestroyView) {
            AppLog.d(Tag, "onTimer, Frg has destroyed, return");
            timer.stop();
            return;
        }

        if (timeCount >= 0) {
            timeCount++;
            CommonBean bean = DuoPlayer.Video().getCurrentChapter();
            // Example at 1000 ms ticks: the 13th non-playing tick (timeCount 13 > 12) marks the
            // item's URL as changed, later ticks fail that test through isChangedUrl, and at
            // timeCount 33 (> 32) the else branch reports ERROR and resets timeCount to -1. When
            // there is no current chapter, only the ERROR branch can fire.
            if (timeCount > (CHANGE_URL_TIME / timeRefreshInter) && null != bean && !isChangedUrl(bean.mRid)) {
                markChangedUrl(bean.mRid);
            } else if (timeCount > FAILED_LIMITE_TIME / timeRefreshInter) {
                timeCount = -1;
                AppLog.e("playerdev", "playNextMv");
                addPlayErrorCount();
                if (mPlugin != null) {
                    mPlugin.onStateChanged(PlayState.ERROR);
                }
                // Clearing the flag lets the same item pass the URL-change tick again after a new
                // request.
                mChangedUrl = false;
            }
        }
    }

    protected long playErrorMvId = 0;
    protected int playErrorCount = 0;

    /**
     * Counts errors per item: a new rid is adopted with a count of 0 instead of an increment, and
     * without a current chapter nothing changes.
     */
    protected void addPlayErrorCount() {
        CommonBean bean = DuoPlayer.Video().getCurrentChapter();
        if (bean != null) {
            if (playErrorMvId != bean.mRid) {
                playErrorMvId = bean.mRid;
                playErrorCount = 0;
            } else {
                playErrorCount++;
            }
        }
    }

    /**
     * A rid different from mCurRid is adopted and clears the flag, so each item gets one
     * URL-change mark.
     */
    private boolean isChangedUrl(long mvid) {
        if (mCurRid != mvid) {
            this.mCurRid = mvid;
            mChangedUrl = false;
        }
        return mChangedUrl;
    }

    private void markChangedUrl(long mvid) {
        if (mCurRid != mvid) {
            this.mCurRid = mvid;
        }
        mChangedUrl = true;
    }

    /**
     * Returns 0 until the engine knows a positive duration; otherwise it returns the engine's
     * loaded progress, which seekTo compares with a percentage.
     */
    private int getBufferedPercent() {
        int bufPercent;
        TTVideoEngine videoView = getPlayer();
        if (videoView == null || getPlayer().getDuration() <= 0) {
            bufPercent = 0;
        } else {
            bufPercent = videoView.getLoadedProgress();
        }
        return bufPercent;
    }

    boolean showToasted = false;

    void refreshView() {
        // Runs only while resumed and playing, so a paused view gets no position updates.
        if (!isResumed()) {
            return;
        }
        TTVideoEngine player = getPlayer();
        if (mIsStatePlaying) {
            int progress = getCompayPlayProgress();
            playingPosition = progress;

            if (mPlugin != null) {


                // Plugin updates are posted through MessageManager, and the runner reads
                // playingPosition and the duration when it runs, so it can see values newer than
                // this tick's.
                MessageManager.getIns().asyncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {

                        mPlugin.onPlayPositionUpdate((int) playingPosition);
                        mPlugin.onDurationUpdate(getCompatDuration());

                        AppLog.e("TAG", "腾讯播放器的进度信息：" + playingPosition + " dur:" + getCompatDuration());
                    }

                });


            }


        }
    }


    boolean isUserDownloadingMV = false;

    /**
     * The bean's stored duration is shown until refreshView pushes the engine's own duration.
     */
    public void updateMusicInfo(CommonBean music) {
        if (music != null && mPlugin != null) {
            mPlugin.onTitleUpdate(music.mName);
            mPlugin.onDurationUpdate(music.mDuration);
        }
    }

    @Override
    public boolean isPlaying() {
        TTVideoEngine player = getPlayer();
        return mIsStatePlaying;
    }

    @Override
    public void quit() {
        mBaseVideoMgr.quit();
    }

    /**
     * Pausing reports PAUSED at once, while play waits for onPlaybackStateChanged to report
     * PLAYING.
     */
    @Override
    public void playOrPause() {
        TTVideoEngine player = getPlayer();
        if (mIsStatePlaying) {
            player.pause();
            mPlugin.onStateChanged(PlayState.PAUSED);
        } else {
            player.play();

        }
    }

    public void next() {
        // The position is reset before the manager moves on, so the next item starts its prepare
        // as PREPAREING.
        stop();
        mBaseVideoMgr.next();
    }

    private void reset() {
        oldPlayPos = 0;
        oldDuration = 0;
        playingPosition = 0;
        mHasCache = false;
    }

    protected boolean needShowDlg = false;
    protected boolean isFirstPlayNextEvent = false;

    /**
     * On a mobile network the first call sets needShowDlg, and isFirstPlayNextEvent keeps it from
     * being set again for this instance.
     */
    private void playNext(CommonBean bean) {

        if (bean == null) {
            return;
        }

        updateMusicInfo(bean);
        oldPlayPos = 0;
        playingPosition = 0;

        if (NetworkStateUtil.isMobile() && !isFirstPlayNextEvent) {
            isFirstPlayNextEvent = true;
            needShowDlg = true;
        }
        getPlayer().stop();
        AppLog.d(Tag, "playNext");
        loadMVUrl();
    }

    @Override
    public void stop() {
        AppLog.d(Tag, "Stop play mv");
        getPlayer().stop();
        clearVideoView();
        reset();
    }

    @Override
    public void replay() {
        // Replays the current chapter from the start, because playNext zeroes the stored positions
        // before loading.
        playNext(DuoPlayer.Video().getCurrentChapter());
    }

    @Override
    public int getDuration() {
        return getCompatDuration();
    }

    private int getCompatDuration() {
        if (getPlayer() != null) {
            return (int) getPlayer().getDuration();
        }
        return 0;
    }

    /**
     * Converts the target to a whole percent of the duration. Example: duration 200000 and
     * position 50000 give 25; with 40 percent loaded the engine seeks at once and the plugin gets
     * PLAYING or PAUSED on completion. A position of 120000 gives 60, which is beyond the buffer,
     * so playingPosition is set, the seek is issued and BUFFERING is reported. At 100 percent or
     * more nothing is sought. Every path returns false.
     */
    @Override
    public boolean seekTo(int position) {

        TTVideoEngine player = getPlayer();
        if (player == null) {
            return false;
        }

        int duration = getCompatDuration(); //获取视频总时长
        int bufPercent = getBufferedPercent();

        int seekToPercent = (int) (position * 1.0f / duration * 100);


        AppLog.d(Tag, "changeProgress, bufPercent:" + bufPercent + ", playPercent:" + seekToPercent);
        if (seekToPercent >= 100) {

            return false;
        }
        if (seekToPercent <= bufPercent) {

            int seekPosition = position;
            // Negative targets are raised to zero only in the buffered branch.
            if (seekPosition < 0) {
                seekPosition = 0;
            }
            AppLog.e("SeekTo", "track seeTo::" + position);
            player.seekTo(seekPosition, new SeekCompletionListener() {
                @Override
                public void onCompletion(boolean isSuccess) {
                    // The state reported on completion is taken from mIsStatePlaying at the time
                    // the seek finishes, not at the time it was issued.
                    mPlugin.onStateChanged(mIsStatePlaying ? PlayState.PLAYING : PlayState.PAUSED);
                }
            });
            return false;
        }
        if (position > duration) {
            position = duration;
        }
        playingPosition = position;

        if (player != null) {
            player.seekTo(position, new SeekCompletionListener() {
                @Override
                public void onCompletion(boolean isSuccess) {
                    mPlugin.onStateChanged(mIsStatePlaying ? PlayState.PLAYING : PlayState.PAUSED);
                }
            });
        }

        AppLog.d("SeekTo", "at buffer outter:" + seekToPercent + ">" + bufPercent + ",but <" + duration);
        // BUFFERING is sent right after the seek is issued, and the completion callback later
        // replaces it with PLAYING or PAUSED.
        mPlugin.onStateChanged(PlayState.BUFFERING);

        return false;
    }

    // 重复播放
    @Override
    public void retryPlay() {
        // Goes through the same path as a new load, and the per-item error count is kept, so
        // retries still move toward the onError limit.
        AppLog.d(Tag, "retryPlay");
        loadMVUrl();
    }

    @Override
    public int getPlayProgress() {
        return getCompayPlayProgress();
    }

    /**
     * The engine's playback time is narrowed to int; without an engine the result is 0.
     */
    private int getCompayPlayProgress() {
        if (getPlayer() != null) {
            return (int) getPlayer().getCurrentPlaybackTime();
        }
        return 0;
    }

    @Override
    public void requestFocus() {

    }
}

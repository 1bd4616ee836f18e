/*
 * Plays one video chapter inside a fragment. It asks a cache manager for a play URI, which may be
 * a network URL, a partly or fully cached file, or a downloaded file, and gets the answer back
 * through the MV cache observer. For each answer it builds a fresh SurfaceView and starts the
 * SystemVideoPlayer once that surface exists. Player callbacks and a one-second KwTimer push
 * position, duration, buffering and state to the IVideoPlugin returned by the IVideoMgr; the timer
 * also re-requests the URL or reports an error when playback stalls. On H.265, a pixel copy of the
 * first frame checks for a black picture, and a failure replays the chapter as H.264.
 */
package com.melnodex.child.story4tv.view.frg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.KwTimer;
import com.melnodex.child.story4tv.base.utils.NetworkStateUtil;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story4tv.AppContext;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.messagemgr.MessageID;
import com.melnodex.child.story4tv.base.messagemgr.MessageManager;
import com.melnodex.child.story4tv.base.modulemgr.ModMgr;
import com.melnodex.child.story4tv.base.observer.IMVCacheObserver;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.SourceType;
import com.melnodex.child.story4tv.media.BaseVideoPlayer;
import com.melnodex.child.story4tv.media.SystemVideoPlayer;
import com.melnodex.child.story4tv.media.VideoSpeed;
import com.melnodex.child.story4tv.media.data.CurPlaylist;
import com.melnodex.child.story4tv.media.data.PlayState;
import com.melnodex.child.story4tv.media.mgr.DVideoPlayer;
import com.melnodex.child.story4tv.media.mgr.DuoPlayer;
import com.melnodex.child.story4tv.thirdparty.umeng.UMengUtil;
import com.melnodex.child.story4tv.view.activity.BuyVipActivity;
import com.melnodex.child.story4tv.view.utils.Check265Utils;
import com.melnodex.child.story4tv.view.utils.PlayCheckUtils;
import com.melnodex.child.story4tv.view.utils.TestUserUtils;
import com.melnodex.child.story4tv.view.widget.video.IVideoMgr;
import com.melnodex.child.story4tv.view.widget.video.IVideoPlayer;
import com.melnodex.child.story4tv.view.widget.video.IVideoPlugin;
import com.melnodex.core.thread.DuoThreadPool;

import java.io.File;

/**
 * 播放视频
 */
public class DuoMvFrg extends BaseFragment implements KwTimer.Listener, IVideoPlayer {
    public static final String Tag = "DuoMvFrg";

    /**
     * The only quality this code ever requests; isCurrentHighQuality compares mvQuality against
     * the same literal.
     */
    public static final String QUALITYTYPE_HIGH = "MP4";

    /**
     * With the 1000 ms timer interval, this is 32 ticks without playback before onTimer reports
     * ERROR.
     */
    private static final int FAILED_LIMITE_TIME = 32 * 1000;
    /**
     * 12 ticks at 1000 ms; after that, onTimer re-requests the play URL once per chapter.
     */
    private static final int CHANGE_URL_TIME = 12 * 1000;

    /**
     * doLoadMVUrl skips to the next chapter while offline until this many consecutive offline
     * attempts have passed, then only shows a toast.
     */
    protected static final int ERROR_REPLAY_MAX = 5;


    /**
     * Set when the player reaches state 4 and cleared on completion or reset.
     */
    private boolean mRealStart = false;


    /**
     * URI chosen by setupVideoView before any surface exists; surfaceCreated later hands it to the
     * player.
     */
    private Uri mPlayUri = null;

    /**
     * Set to QUALITYTYPE_HIGH by doLoadMVUrl and beginRequest, and passed as the quality key to
     * both cache managers.
     */
    public String mvQuality = null;
    /**
     * Chosen in requestMvUrl. It selects the cache entry and decides whether audio is muted and
     * the black-frame check runs.
     */
    private boolean mIs265 = false;
    //识别到错误信息后，下次播放需要切换到264
    private boolean mNeedPlay264 = false;


    /**
     * Bound to the main looper, so retries posted from the PixelCopy callback run on the UI
     * thread; onDestroyView removes everything still queued.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Last buffering percent. onError treats a value of 8 or more on an H.265 stream as a reason
     * to switch to H.264.
     */
    private int mBufferProgress = 0;

    /**
     * Replaced with a new SurfaceView for every URI the cache manager returns.
     */
    private VideoView mVideoView = null;
    /**
     * Created by initVideo just before setupVideoView registers it, and dropped in onPagePause.
     */
    SurfaceHolderCallback mSHCallback = null;


    /**
     * Calls onTimer every timeRefreshInter ms while started; it is started on resume and on load,
     * and stopped on pause and destroy.
     */
    KwTimer timer = new KwTimer(this);
    /**
     * Resume position in ms. newInstance seeds it, pause and IO errors save it, and reset and
     * playNext zero it.
     */
    int oldPlayPos = 0;

    int oldDuration = 0;


    /**
     * Last position sampled while playing. A value above 0 turns loading states into BUFFERING
     * instead of PREPAREING.
     */
    int playingPosition = 0;
    boolean bChangingQuality = false;// 是否正在切换播放音质
    /**
     * -1 means idle and -2 means playback has started; 0 is set when a request or a surface
     * starts, and onTimer counts ticks only while the value is 0 or more.
     */
    int timeCount = -1;

    int timeRefreshInter = 1000; // 播放过程中，定时刷新时间

    private boolean mHasCache = false;// 当前url是否为cache的url
    private boolean mHasDestroyView = false;//是否已经销毁视图

    // 播放状态维护对象
    private IVideoPlugin mPlugin = null;


    /**
     * Set when doLoadMVUrl opens the VIP purchase screen, and returned by isOpenBuyVip.
     */
    private boolean mIsOpenBuyVip = false;

    /**
     * True while a partly cached file plays; getBufferedPercent then derives the percent from the
     * file's size.
     */
    boolean isUnFinishCachePlaying = false;

    boolean userDownloading = false;

    String curPlayingBitrate = "";

    private int highCachePlayPosition = 0;// 当前音质切换到目标音质的播放位置
    private int lowCachePlayPosition = 0;

    /**
     * Receives answers from the cache manager between onAttach and onDetach. Each success callback
     * ignores answers that arrive while the fragment is not resumed, then rebuilds the player and
     * view around the given URI.
     */
    private IMVCacheObserver mvCacheObserver = new IMVCacheObserver() {

        @Override
        public void onOldCacheLoaded(long cacheSize) {
            downingRequestUrl = false;
        }

        @Override
        public void onGetMVPlayerUrl(Uri mvUri) {
            // An answer that arrives while paused is dropped; a later resume calls loadMVUrl
            // again, except on the first resume or when returning from the VIP flow.
            if (!isResumed()) {
                return;
            }
            // A network URL is not a cache, so getBufferedPercent asks the player instead.
            mHasCache = false;
            if (mvUri != null) {
                isUnFinishCachePlaying = false;
                initVideo();
                setupVideoView(mvUri);
                // Seeks right away; surfaceCreated repeats the seek to oldPlayPos after it sets
                // the URI on the player.
                if (oldPlayPos != 0) {
                    DuoMvFrg.this.getPlayer().seekTo(oldPlayPos);
                    AppLog.d(Tag, "--1--------------onGetMVPlayerUrl---seekTo-" + oldPlayPos);
                    AppLog.d(Tag, "--1--------------onGetMVPlayerUrl---seekTo-" + oldPlayPos);
                }
                logStartPlay("network");
            } else {
                AppLog.e(Tag, "get mv antistealingurl error!");
            }
        }

        @Override
        public void onGetMVPlayerCacheFile(Uri mvUri, boolean finished) {
            AppLog.e("lxpmoon", "onGetMVPlayerCacheFile");
            if (!isResumed()) {
                return;
            }

            // A cached file: getBufferedPercent uses the file size while the file is unfinished
            // and returns 100 once it is finished.
            mHasCache = true;
            curPlayingBitrate = "";
            if (mvUri != null) {
                isUnFinishCachePlaying = !finished;
                initVideo();
                setupVideoView(mvUri);

                // An unfinished cache records the resume position for the current quality. The
                // seek itself happens in surfaceCreated, which reads oldPlayPos once the new
                // surface exists.
                if (isUnFinishCachePlaying) {
                    if (isCurrentHighQuality()) {
                        highCachePlayPosition = oldPlayPos;
                    } else {
                        lowCachePlayPosition = oldPlayPos;
                    }
                }

                // Initial buffer value before the player reports one. A partial cache starts at
                // 10, which already passes onError's threshold of 8 for switching an H.265 stream
                // to H.264.
                if (finished) {
                    logStartPlay("finish_cache");
                    mBufferProgress = 100;
                } else {
                    logStartPlay("unfinish_cache");
                    mBufferProgress = 10;
                }
                AppLog.d(Tag, "startplay：" + mvUri.toString() + " pos:" + oldPlayPos);
            } else {
                AppLog.e(Tag, "get cache mv antistealingurl error!");
            }
        }


        @Override
        public void onGetMVPlayerDownedFile(Uri mvUri) {
            if (!isResumed()) {
                return;
            }
            // A downloaded file is complete, so full buffering goes to the plugin at once.
            mHasCache = true;
            curPlayingBitrate = "";
            if (mvUri != null) {
                isUnFinishCachePlaying = false;
                initVideo();
                setupVideoView(mvUri);
                AppLog.d(Tag, "startplay：" + mvUri.toString() + " pos:" + oldPlayPos);

                mPlugin.onBufferingUpdate(100);

                logStartPlay("download");
            } else {
                AppLog.e(Tag, "get download mv antistealingurl error!");
            }
        }

        // Discards the old views and adds a new SurfaceView that carries mSHCallback; playback
        // begins only in surfaceCreated. initVideo must run first so that the callback is not
        // null.
        private void setupVideoView(Uri mvUri) {
            mPlayUri = mvUri;
            clearVideoView();

            mVideoView = new VideoView(getActivity());
            mVideoView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mVideoView.getHolder().addCallback(mSHCallback);
            // In detail mode the video view takes no focus, so the surrounding page keeps it.
            if (canRequestFocus()) {
                mVideoView.setFocusable(true);
                mVideoView.setFocusableInTouchMode(true);
                mVideoView.requestFocus();
            }
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            mVideoView.setLayoutParams(param);
            mVideoView.setBackgroundColor(0x00000000);
            // clearVideoView hid the container, so showVideoView must follow or the new view stays
            // invisible.
            addVideoView(mVideoView, param);
            // Puts this surface above the window's other surface views while it stays below the
            // window's own content.
            mVideoView.setZOrderMediaOverlay(true);
            DuoMvFrg.this.showVideoView();

            mVideoView.requestLayout();
            mVideoView.invalidate();
            if (canRequestFocus()) {
                mVideoView.requestFocus();
            }
        }

        @Override
        public void onGetMVPlayerUrlFailed(int errCode) {
            // A failed URL request counts toward the chapter's error count and shows as ERROR in
            // the plugin.
            curPlayingBitrate = "";
            isUnFinishCachePlaying = false;

            AppLog.e(Tag, "get mv antistealingurl error:" + errCode);

            addPlayErrorCount();
            mPlugin.onStateChanged(PlayState.ERROR);
        }

        @Override
        public void onWoProxyChanged(boolean bSucc) {
            // A proxy change, whether it succeeded or failed, closes playback through quit.
            DuoMvFrg.this.quit();
        }

        @Override
        public void onDownCacheFileStart() {

        }

        @Override
        public void onDownCacheFileProcess(int process) {

        }

        @Override
        public void onDownCacheFileSuccess(String fileName) {
        }

        @Override
        public void onDownCacheFileFailed(int errCode) {
        }
    };

    /**
     * Set only by newInstance. onCreateView calls registerMgr on it, so the fragment must be built
     * through newInstance.
     */
    private IVideoMgr mBaseVideoMgr;
    /**
     * The first onPageResume only starts the timer; later resumes reload the chapter.
     */
    private boolean mIsFirstResume = true;

    /**
     * Consecutive offline attempts with nothing cached; reset whenever a request begins.
     */
    private int noNetWorkErrTimes = 0;

    /**
     * True when the player sits inside a detail page; neither the container nor the video view
     * then takes focus.
     */
    private boolean mIsDetail;

    /**
     * While true, a chapter without play info that was opened from search redirects to the detail
     * page instead of the VIP purchase screen.
     */
    private boolean mIsFirstOpen = true;

    //首次加载需先校验播放权限
    private boolean mIsFirst = true;
    /**
     * Records whether the player was playing when the page paused.
     */
    private boolean mPlayWhenBack = true;
    /**
     * Holds the current VideoView; clearVideoView empties it and hides it.
     */
    private RelativeLayout mvPlayViewLayout;
    private ImageView mIvTest;

    /**
     * Forwards seek completion from the player to the plugin.
     */
    private MediaPlayer.OnSeekCompleteListener mSeekListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            DuoMvFrg.this.mPlugin.onSeekComplete();
        }
    };

    /**
     * Installed on every new player by getPlayer, so callbacks from any player instance reach this
     * fragment.
     */
    private BaseVideoPlayer.OnPlayerListener mPlayerlistener = new BaseVideoPlayer.OnPlayerListener() {

        @Override
        public void onVideoSizeChanged(BaseVideoPlayer pc, int width, int height) {
            // Fits the video to the screen size stored in AppContext.
            DuoMvFrg.this
                    .doVideoSizeChanged(width, height, AppContext.WIDTH,
                            AppContext.HEIGHT);
        }

        @Override
        public void onStateChanged(BaseVideoPlayer pc) {
            // Callbacks that arrive after onDestroyView are ignored so they cannot drive the
            // plugin.
            if (mHasDestroyView) {
                AppLog.d("DuoMvFrg", "onStateChanged, mvFrag 已经退出，不在处理消息通知");
                return;
            }
            // Samples the current position first, so the playingPosition check below is up to
            // date.
            refreshView();
            final SystemVideoPlayer player = getPlayer();
            AppLog.d(Tag, "onStateChanged:" + player.getPlayState() + " （4是 STATE_PLAYING）");
            // State 4 is treated as playing. It clears the chapter's error count and sets
            // timeCount to -2, which stops the timeout counting.
            if (player.getPlayState() == 4) {
                //表示一定在播放状态中;不是暂停状态的
                mRealStart = true;
                timeCount = -2;
                playErrorCount = 0;
                DuoMvFrg.this.mPlugin.onStateChanged(PlayState.PLAYING);

                TestUserUtils.sendInfo(false, "play");

                // On H.265 with the black-frame check pending, audio stays muted until checkBlack
                // sees a picture and restoreVolume raises the gain again.
                if ((Check265Utils.needCheckBlack() && mIs265 && !mHasCheckBlack && mediaPlayer != null)) {
                    mediaPlayer.setVolume(0);
                }
            } else if (player.getPlayState() == 1) {
                if (playingPosition > 0) {
                    DuoMvFrg.this.mPlugin.onStateChanged(PlayState.BUFFERING);
                } else {
                    DuoMvFrg.this.mPlugin.onStateChanged(PlayState.PREPAREING);
                }
            }

            if (player.isComplete()) {
                AppLog.e(Tag, "mv complete");
                DuoMvFrg.this.mPlugin.onStateChanged(PlayState.COMPLETED);
                mRealStart = false;
            }
        }

        @Override
        public boolean onError(BaseVideoPlayer pc, int what, int extra) {
            TestUserUtils.sendInfo(false, "error" + what);
            if (mHasDestroyView) {
                AppLog.d(Tag, "onError, " + what + "--->" + extra);
                AppLog.d(Tag, "onError, mvFrag 已经退出，不在处理错误");
                return false;
            }
            AppLog.d(Tag, "onError, " + what + "--->" + extra);

            // A malformed stream asks the cache manager to check this chapter's cache entry for
            // the current quality and codec.
            if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN || what == 260) && extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                //错误MV文件，删除之
                CommonBean info = DuoPlayer.Video().getCurrentChapter();
                ModMgr.getMvCacheMgr().checkCacheFileIsValid(info, mvQuality, mIs265);
            }

            // The count is shared with URL failures and timer timeouts. The first error on a
            // chapter sets it to 0, so errors 1 through 4 give 0, 1, 2 and 3, and the fifth error
            // gives 4, which exceeds 3.
            addPlayErrorCount();
            if (playErrorCount > 3) {
                mPlugin.onError(what, extra);
                return true;
            } else {
                if (DuoMvFrg.this.playingPosition > 0) {
                    DuoMvFrg.this.mPlugin.onStateChanged(PlayState.BUFFERING);
                } else {
                    DuoMvFrg.this.mPlugin.onStateChanged(PlayState.PREPAREING);
                }
            }
            // IO errors with these codes keep the position and ask the cache manager to continue
            // from playingPosition on MessageManager's async runner; if the manager refuses, the
            // plugin gets the error.
            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN || what == 260 || what == 261) {
                if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                    oldPlayPos = DuoMvFrg.this.playingPosition;

                    AppLog.d(Tag, "onError  position:" + oldPlayPos + "--->");
                    MessageManager.getIns().asyncRun(new MessageManager.Runner() {
                        @Override
                        public void call() {
                            // Cleared by onOldCacheLoaded when the cache manager reports the old
                            // cache.
                            downingRequestUrl = true;
                            boolean ret = ModMgr.getMvCacheMgr().continueRequestMVPlayUrl(
                                    DuoPlayer.Video().getCurrentChapter(),
                                    mvQuality, mIs265, DuoMvFrg.this.playingPosition);
                            if (!ret) {
                                mPlugin.onError(what, extra);
                            }
                        }
                    });
                    AppLog.d("MVCache", oldPlayPos + "###2###--------------OnErrorListener----" + what + "-" + extra + "-----######" + pc.getPlayState());
                    return true;
                }
            }

            //错误MV文件，删除之
            CommonBean info = DuoPlayer.Video().getCurrentChapter();
            ModMgr.getMvCacheMgr().checkCacheFileIsValid(info, mvQuality, mIs265);

            // For example, an H.265 stream that had buffered 10% on a working network records an
            // error and sets mNeedPlay264, so requestMvUrl forces H.264 on the retry.
            if (Check265Utils.needCheckBlack() && mIs265 && mBufferProgress >= 8
                    && NetworkStateUtil.isNetworkAvaliable()) {
                Check265Utils.addRecordError();
                mNeedPlay264 = true;
                retryPlay();
            } else {
                loadMVUrl();
            }
            return true;
        }

        @Override
        public void onPrepared(BaseVideoPlayer pc) {
            AppLog.d(Tag, "onPrepared");
            SystemVideoPlayer player = DuoMvFrg.this.getPlayer();
            if (player.getTargetState() == 4) {
                delayStart(player);
            }

            oldDuration = player.getDuration();
            // Ends the quality change that beginRequest started.
            bChangingQuality = false;
        }

        @Override
        public void onCompletion(BaseVideoPlayer pc) {
        }

        @Override
        public void onBufferingUpdate(BaseVideoPlayer pc, int percent) {
            AppLog.e(Tag, "缓存进度更新：" + percent);
            DuoMvFrg.this.mBufferProgress = percent;
            DuoMvFrg.this.mPlugin.onBufferingUpdate(percent);
        }


        @Override
        public void onInfo(BaseVideoPlayer pc, int what, int extra) {
        }
    };


    /**
     * Video size from the first size callback. doVideoSizeChanged adds margins only while both
     * values are 0, and reset zeroes them again.
     */
    private int mLastWidth = 0;
    private int mLastHeight = 0;
    private int mOriMarginLeft = 0;
    private int mOriMarginTop = 0;
    /**
     * Together with mCurRid, this allows onTimer one URL re-request per chapter.
     */
    private boolean mChangedUrl = false;
    private long mCurRid = 0;
    /**
     * The toast for a refused seek is shown once per fragment instance.
     */
    boolean showToasted = false;

    boolean isUserDownloadingMV = false;

    boolean needDownloadedCloseFragment = false;

    boolean downingRequestUrl = false;
    protected boolean cacheError = false;

    /**
     * Once set, handleCaptureBitmap skips the check. requestMvUrl clears it, so each new request
     * is checked once.
     */
    private boolean mHasCheckBlack = false;

    /**
     * Chapter id that playErrorCount belongs to; an error on another chapter starts the count
     * again.
     */
    protected long playErrorMvId = 0;
    protected int playErrorCount = 0;
    /**
     * Set on the first playNext over a mobile network.
     */
    protected boolean needShowDlg = false;
    protected boolean isFirstPlayNextEvent = false;


    /**
     * frgament保持无参数
     */
    public DuoMvFrg() {
        super();
    }


    /**
     * Dependencies go into fields, not arguments, so only the instance built here carries them.
     * pos is the first resume position in ms.
     */
    public static DuoMvFrg newInstance(IVideoMgr baseVideoMgr, boolean isDetail, int pos) {
        DuoMvFrg frg = new DuoMvFrg();
        frg.mBaseVideoMgr = baseVideoMgr;
        frg.mIsDetail = isDetail;
        frg.oldPlayPos = pos;

        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLog.d(Tag, "onCreateView");
        // Re-enables the player callbacks that onDestroyView turned off.
        mHasDestroyView = false;

        View view = inflater.inflate(R.layout.frg_duo_video_player, container, false);

        mIvTest = (ImageView) view.findViewById(R.id.iv_test);
        mvPlayViewLayout = (RelativeLayout) view.findViewById(R.id.mv_video_view);
        if (mIsDetail) {
            mvPlayViewLayout.setFocusable(false);
        }

        // Player, cache and timer callbacks all report through the plugin obtained here.
        mPlugin = mBaseVideoMgr.registerMgr(this, SourceType.Melnodex);

        // Shows the chapter and its listed duration before the player knows the real one.
        updateMusicInfo(DuoPlayer.Video().getCurrentChapter());

        return view;
    }


    @Override
    public void onDestroyView() {
        AppLog.d(Tag, "onDestroyView");
        if (timer != null)
            timer.stop();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHasDestroyView = true;
        keepScreenLongLight(false);
        super.onDestroyView();
    }

    SystemVideoPlayer mediaPlayer;

    /**
     * Creates the player on first use and wires its listeners. Setting mediaPlayer to null
     * elsewhere makes the next call build a fresh player; synchronized so two threads calling at
     * once get the same instance.
     */
    synchronized SystemVideoPlayer getPlayer() {
        if (mediaPlayer == null) {
            AppLog.d(Tag, "create new media player");
            mediaPlayer = SystemVideoPlayer.createInstance();
            mediaPlayer.setPlayerListener(mPlayerlistener);
            mediaPlayer.setOnSeekCompleteListener(mSeekListener);
            mediaPlayer.setVideoContext(getActivity());
        }

        return mediaPlayer;
    }


    private boolean canRequestFocus() {
        return !mIsDetail;
    }

    /**
     * Compares against the same literal as QUALITYTYPE_HIGH.
     */
    protected boolean isCurrentHighQuality() {
        return "MP4".equals(mvQuality);
    }

    @Override
    public void onAttach(Activity activity) {
        //notify cache manage to delete old cache files
        ModMgr.getMvCacheMgr().autoClearOldCacheFiles();
        MessageManager.getIns().attachMessage(MessageID.OBSERVER_MVCACHE,
                mvCacheObserver);
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        MessageManager.getIns().detachMessage(MessageID.OBSERVER_MVCACHE,
                mvCacheObserver);
        super.onDetach();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AppLog.d(Tag, "KEYCODE_BACK");
                quit();
                return true;
            default:
                break;
        }
        return false;
    }


    /**
     * Only makes sure that a player instance exists; it releases nothing.
     */
    void clearMedia() {
        getPlayer();
    }


    // Toggle fullscreen mode
    private void setFullscreen(boolean fullscreen) {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        if (fullscreen) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        window.setAttributes(winParams);
    }

    /**
     * Stops the current player and drops it, so the cache answer gets a new player through
     * initVideo. The answer itself arrives in mvCacheObserver.
     */
    private void beginRequest() {
        mvQuality = QUALITYTYPE_HIGH;
        bChangingQuality = true;
        isUserDownloadingMV = false;
        getPlayer().stop();
        mediaPlayer = null;
        requestMvUrl();
        keepScreenLongLight(true);
    }

    /**
     * Keeps the screen on while a video is started or resumed; pause and destroy clear the flag.
     */
    private void keepScreenLongLight(boolean isOpen) {
        Window window = getAct().getWindow();
        if (isOpen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPageResume(boolean isFromBuyVip) {
        AppLog.d(Tag, "fragment resume");

        timer.start(timeRefreshInter);
        if (mIsFirstResume) {
            mIsFirstResume = false;
            return;
        }
        if (!isFromBuyVip) {
            loadMVUrl();
        }
    }

    @Override
    public boolean isOpenBuyVip() {
        return mIsOpenBuyVip;
    }

    /**
     * Logs which source started playback: network, finished or unfinished cache, or download.
     */
    private void logStartPlay(String type) {
        CurPlaylist playlist = DuoPlayer.Video().getPlaylist();
        CommonBean bean = playlist.getCurBean();
        if (bean == null) {
            return;
        }
        int mid = bean.mRid;
        AppLog.e("startPlay", "logStartPlay:" + type);
    }

    @Override
    public void loadMVUrl() {
        if (mIsFirst) {
            mIsFirst = false;
            PlayCheckUtils.checkPlay(new PlayCheckUtils.OnCheckListener() {
                @Override
                public void onFail(boolean isShowToast) {
                    UMengUtil.sendUMengEvent("vip_play_check", "video");
                    PlayCheckUtils.showDialog(getActivity(), isShowToast, () -> {
                        DuoMvFrg.this.quit();
                    });
                }

                @Override
                public void onSuc() {
                    doLoadMVUrl();
                }

            });
        } else {
            doLoadMVUrl();
        }
    }

    /**
     * Checks that the chapter can play, then requests its URI; the result arrives asynchronously
     * in mvCacheObserver.
     */
    private void doLoadMVUrl() {
        AppLog.i(Tag, "loadMVUrl in, thread id:" + Thread.currentThread().getId());
        mHasCache = false;
        mvQuality = DuoMvFrg.QUALITYTYPE_HIGH;
        timer.start(timeRefreshInter);

        CurPlaylist playlist = DuoPlayer.Video().getPlaylist();
        if (playlist == null) {
            return;
        }

        CommonBean curInfo = playlist.getCurBean();
        // Only chapters from this source can play here.
        if (curInfo == null || curInfo.mResSrc != SourceType.Melnodex) {
            ToastUtils.showLongToast("该视频无法播放");
            return;
        }

        // Empty play info is treated as VIP content. A first chapter opened from search redirects
        // to its detail page and finishes the activity; otherwise the purchase screen opens.
        if (TextUtils.isEmpty(curInfo.getOriPlayInfo())) {
            ToastUtils.showToast("快来开通VIP，观看VIP资源吧~");
            CommonBean book = DVideoPlayer.getIns().getCurrentBook();
            boolean isBySearch = false;
            if (book != null && !TextUtils.isEmpty(book.mFrPath)) {
                isBySearch = book.mFrPath.startsWith("search_result");
            }
            if (isBySearch && mIsFirstOpen) {
                DVideoPlayer.getIns().openDetailPage(getActivity(), book, "fr_search_video", 7, curInfo.mRid);
                getAct().finish();
            } else {
                mIsOpenBuyVip = true;
                BuyVipActivity.start(getActivity());
            }
            return;
        } else {
            mIsFirstOpen = false;
        }

        // With a downloaded or cached file present, the request goes ahead with or without a
        // network.
        Uri downFile = ModMgr.getMvCacheDownMgr().getDownloadedMVFile(curInfo, mvQuality);
        String cacheFile = ModMgr.getMvCacheMgr().getCachedMvFile(curInfo, mvQuality);
        if (downFile == null && (TextUtils.isEmpty(cacheFile))) {
            if (NetworkStateUtil.isNetworkAvaliable()) {
                noNetWorkErrTimes = 0;
                beginRequest();
            } else {
                // Offline with nothing cached: attempts 1 through 5 skip to the next chapter, and
                // the sixth shows a toast and stops skipping.
                noNetWorkErrTimes++;
                if (noNetWorkErrTimes > ERROR_REPLAY_MAX) {
                    ToastUtils.showToast("当前网络不可用，建议您播放已下载资源");
                } else {
                    AppLog.d(Tag, "no network, try next one" + ", times:" + noNetWorkErrTimes);
                    next();
                }
            }
        } else {
            noNetWorkErrTimes = 0;
            beginRequest();
        }
    }


    // 接口
    @Override
    public void updateSpeed(VideoSpeed speed) {
        if (getPlayer() != null) {
            getPlayer().setSpeed();
        }
    }

    @Override
    public void onPagePause() {
        AppLog.d(Tag, "fragment pasue");
        timer.stop();
        clearMedia();
        final SystemVideoPlayer player = getPlayer();
        // The position is saved in every player state except 2.
        if (player.getPlayState() != 2) {
            oldPlayPos = player.getCurrentPosition();
        }
        mPlayWhenBack = player.isPlaying();
        // Stops the player on a worker thread. The local reference keeps the old player even
        // though the field is cleared next.
        DuoThreadPool.runThread(DuoThreadPool.JobType.IMMEDIATELY, new Runnable() {
            @Override
            public void run() {
                player.stop();
            }
        });
        mediaPlayer = null;
        if (mSHCallback != null) {
            mSHCallback = null;
        }
        setFullscreen(false);
        // Removing the view also destroys its surface.
        clearVideoView();

    }

    /**
     * Picks the codec, resets the per-request state and asks the cache manager for a URI.
     */
    private void requestMvUrl() {
        final CommonBean curInfo = DuoPlayer.Video().getCurrentChapter();
        if (curInfo == null) {
            return;
        }

        AppLog.d(Tag, "requestMvUrl");
        // H.264 is forced once after an error or a black frame. Otherwise H.265 is used when the
        // chapter has it and Check265Utils does not demand H.264. The force flag is consumed here.
        if (mNeedPlay264) {
            mIs265 = false;
        } else {
            if (curInfo.has265()) {
                mIs265 = !Check265Utils.needPlay264();
            } else {
                mIs265 = false;
            }
        }

        mNeedPlay264 = false;
        this.mBufferProgress = 0;
        // Starts the timeout count in onTimer.
        timeCount = 0;
        mHasCheckBlack = false;
        ModMgr.getMvCacheMgr().asyncRequestMVPlayUrl(curInfo, mvQuality, mIs265);
        AppLog.e(Tag, "开始的时间");
    }

    /**
     * Each new view gets a new surface callback; onPagePause drops the previous one.
     */
    void initVideo() {
        mSHCallback = new SurfaceHolderCallback();

        oldDuration = 0;
        getPlayer();

    }

    private void delayStart(final SystemVideoPlayer player) {
        player.start();
    }


    /**
     * Runs once per video, while mLastWidth and mLastHeight are 0. For a 1920x1080 area, a
     * 1920x800 video gets (1080 - 800)/2 = 140 px top and bottom, and a 1440x1080 video gets (1920
     * - 1440)/2 = 240 px left and right.
     */
    public void doVideoSizeChanged(int videoWidth, int videoHeight, int horizontalMargin, int verticalMargin) {
        if (videoWidth != 0 && mLastWidth == 0 && mLastHeight == 0) {
            double contentPer = 1.0 * verticalMargin / horizontalMargin;
            double videoPer = 1.0 * videoHeight / videoWidth;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            if (contentPer > videoPer) {
                int screenMargin = (verticalMargin - videoHeight * horizontalMargin / videoWidth) / 2;
                lp.setMargins(0, screenMargin, 0, screenMargin);
                mOriMarginTop = screenMargin;
            } else {
                int screenMargin = (horizontalMargin - videoWidth * verticalMargin / videoHeight) / 2;
                lp.setMargins(screenMargin, 0, screenMargin, 0);
                mOriMarginLeft = screenMargin;
            }
            mVideoView.setLayoutParams(lp);
            mLastHeight = videoHeight;
            mLastWidth = videoWidth;
        }

        // The surface buffer follows the video size on every callback, even after the margins are
        // fixed.
        if (mVideoView != null
                && videoWidth != 0
                && videoHeight != 0) {
            mVideoView.getHolder().setFixedSize(videoWidth, videoHeight);
        }
    }

    /**
     * 接口回调函数
     */

    @Override
    public void onTimer() {
        refreshView();

        if (getPlayer() != null && getPlayer().isPlaying()) {
            return;
        }

        if (mHasDestroyView) {
            AppLog.d(Tag, "onTimer, Frg has destroyed, return");
            timer.stop();
            return;
        }
        // At 1000 ms, tick 13 re-requests the URL once and marks the chapter. Ticks 14 to 32 pass
        // both branches, and tick 33 reports ERROR and sets timeCount to -1, which stops counting
        // until the next request.
        if (timeCount >= 0) {
            timeCount++;
            CommonBean info = DuoPlayer.Video().getCurrentChapter();
            if (timeCount > CHANGE_URL_TIME / timeRefreshInter && info != null
                    && !isChangedUrl(info.mRid)) {
                ModMgr.getMvCacheMgr().asyncRequestMVPlayUrl(info, mvQuality, mIs265);
                markChangedUrl(info.mRid);
            } else if (timeCount > FAILED_LIMITE_TIME / timeRefreshInter) {
                timeCount = -1;

                AppLog.e("lxpmoon", "playNextMv");

                addPlayErrorCount();
                if (mPlugin != null) {
                    mPlugin.onStateChanged(PlayState.ERROR);
                }
                mChangedUrl = false;
            }
        }
    }

    /**
     * Counts errors per chapter; switching chapters starts the count again at 0.
     */
    protected void addPlayErrorCount() {
        CommonBean info = DuoPlayer.Video().getCurrentChapter();
        if (info != null) {
            if (playErrorMvId != info.mRid) {
                playErrorMvId = info.mRid;
                playErrorCount = 0;
            } else {
                playErrorCount++;
            }
        }
    }

    /**
     * A chapter other than the last one checked clears the flag, so each chapter gets its own
     * re-request.
     */
    private boolean isChangedUrl(long rid) {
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


    /**
     * Network playback asks the player, a finished cache gives 100, and an unfinished cache gives
     * file length over the chapter's mFileSize times 100, for example 30,000,000 over 120,000,000
     * gives 25.
     */
    private int getBufferedPercent() {
        if (mHasCache) {
            if (isUnFinishCachePlaying) {
                CommonBean info = DuoPlayer.Video().getCurrentChapter();
                String cacheFile = ModMgr.getMvCacheMgr().getCachedMvFile(info, mvQuality);
                if (!TextUtils.isEmpty(cacheFile)) {
                    final File file = new File(cacheFile);
                    if (file.exists()) {
                        // 按已缓存文件大小占总大小的比例计算
                        return (int) (file.length() * 1.0f / DuoPlayer.Video()
                                .getCurrentChapter().mFileSize
                                * 1.0f * 100);
                    }
                }

                return 0;
            } else {
                return 100;
            }
        } else {
            SystemVideoPlayer player = getPlayer();
            if (player != null) {
                return player.getBufferPercentage();
            }

            return 0;
        }
    }

    /**
     * Playback can start only here, because the player needs the surface holder for display.
     */
    class SurfaceHolderCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            AppLog.d(Tag, "surfaceChanged");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            AppLog.d(Tag, "surfaceCreated");
            SystemVideoPlayer player = DuoMvFrg.this.getPlayer();
            if (player == null || mPlayUri == null) {
                return;
            }

            // Sets the display, then the URI, then the saved seek, then starts, and begins the
            // timeout count.
            player.setDisplay(holder);
            player.setVideoURI(mPlayUri);
            if (oldPlayPos != 0) {
                player.seekTo(oldPlayPos);
            }
            delayStart(player);
            timeCount = 0;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

    }


    /**
     * A SurfaceView that ignores touch and trackball events and sizes itself from the video.
     */
    class VideoView extends SurfaceView {
        public VideoView(Context context) {
            super(context);
        }

        public VideoView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public VideoView(Context context, AttributeSet attrs,
                         int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            return false;
        }

        /**
         * getDefaultSize uses the video size only under an unspecified spec; with MATCH_PARENT it
         * takes the parent's size.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            SystemVideoPlayer player = DuoMvFrg.this.getPlayer();
            if (player != null) {
                int videoWidth = player.getVideoWidth();
                int videoHeight = player.getVideoHeight();
                int width = getDefaultSize(videoWidth, widthMeasureSpec);
                int height = getDefaultSize(videoHeight, heightMeasureSpec);
                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Clipping keeps the letterboxed surface inside the container.
     */
    public void addVideoView(VideoView view, RelativeLayout.LayoutParams param) {
        mvPlayViewLayout.setClipChildren(true);
        mvPlayViewLayout.addView(view, param);

    }

    /**
     * Removing the views destroys their surfaces; the container stays hidden until showVideoView.
     */
    public void clearVideoView() {
        if (mvPlayViewLayout == null) {
            return;
        }
        mvPlayViewLayout.removeAllViews();
        mvPlayViewLayout.setVisibility(View.GONE);
    }

    public void showVideoView() {

        mvPlayViewLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Runs only while the fragment is resumed and the player is playing. It samples the position
     * here and sends the plugin updates through MessageManager's async runner.
     */
    void refreshView() {
        if (!isResumed()) {
            return;
        }

        final SystemVideoPlayer player = getPlayer();
        if (player.isPlaying()) {
            playingPosition = player.getCurrentPosition();
            if (mPlugin != null) {

                MessageManager.getIns().asyncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        DuoMvFrg.this.mPlugin.onPlayPositionUpdate(DuoMvFrg.this.playingPosition);
                        DuoMvFrg.this.mPlugin.onDurationUpdate(player.getDuration());
                        // The black-frame check runs from the first update that has a positive
                        // position.
                        handleCaptureBitmap(playingPosition);
                    }
                });
            }
        }

    }


    /**
     * Runs the check at most once per request.
     */
    private void handleCaptureBitmap(int playingPosition) {
        if (mHasCheckBlack) {
            return;
        }
        if (playingPosition > 0) {
            mHasCheckBlack = true;
            checkBlack();
        }
    }

    /**
     * Runs only for H.265 with the check enabled, a view present and Android O or later. It copies
     * the view into a small bitmap and replays as H.264 when the copy fails or the bitmap is
     * mostly black.
     */
    private void checkBlack() {
        if (!Check265Utils.needCheckBlack() || !mIs265 || mVideoView == null) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return;
        }

        //检测黑屏
        AppLog.e("TAG", "开始判断isblack ===== thread" + Thread.currentThread().getName());
        int pixelCopyWidth = mVideoView.getWidth();
        int pixelCopyHeight = mVideoView.getHeight();

        // Halves both sides while both exceed 100, for example 1920x1080, 960x540, 480x270,
        // 240x135, then 120x67.
        while (pixelCopyWidth > 100 && pixelCopyHeight > 100) {
            pixelCopyWidth /= 2;
            pixelCopyHeight /= 2;
        }

        AppLog.e("TAG", "开始判断isblack width:" + pixelCopyWidth + " height:" + pixelCopyHeight);
        Bitmap bitmap = Bitmap.createBitmap(pixelCopyWidth, pixelCopyHeight, Bitmap.Config.ARGB_8888);
        try {
            // new Handler() binds the callback to the calling thread's looper. An exception from
            // the request is handled like a failed copy in the catch below.
            PixelCopy.request(mVideoView, bitmap, (successResult) -> {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                AppLog.e("TAG", "开始判断isblack 获取到图片了吗？" + successResult);

                // A failed copy is recorded as black and triggers the H.264 retry on the main
                // handler.
                if (successResult != PixelCopy.SUCCESS || bitmap == null) {
                    //如果读取失败，大概率是黑屏了
                    Check265Utils.addRecordBlack(true, true);
                    if (mBaseVideoMgr != null) {
                        //读取失败肯定有问题，直接走264
                        mNeedPlay264 = true;
                        mHandler.post(() -> retryPlay());
                    }
                    return;
                }

                boolean isBlack = isBlack(bitmap);
                AppLog.e("TAG", "开始判断isblack end ==== " + isBlack);
                Check265Utils.addRecordBlack(isBlack, false);
                if (isBlack && mBaseVideoMgr != null) {
                    mNeedPlay264 = true;
                    mHandler.post(() -> retryPlay());
                } else {
                    // A real picture keeps H.265 and lifts the mute that onStateChanged applied.
                    mNeedPlay264 = false;
                    restoreVolume();
                }
            }, new Handler());
        } catch (Exception e) {
            Check265Utils.addRecordBlack(true, true);
            if (mBaseVideoMgr != null) {
                mNeedPlay264 = true;
                mHandler.post(() -> retryPlay());
            }
        }
    }

    /**
     * Reads the music stream levels for logging, then sets the player gain back to full.
     */
    private void restoreVolume() {
        AudioManager am = (AudioManager) getAct()
                .getSystemService(Context.AUDIO_SERVICE);
        int nowVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        AppLog.e("TAG", "音量：" + nowVolume + " max:" + maxVolume + " 调节音量:" + 0.13333333333333333);
        // The player gain goes back to full; the music stream level already scales it.
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1f);
        }
    }

    /**
     * Counts pixels whose red, green and blue are all 0 and stops once they exceed 90%. For 120x67
     * = 8040 pixels, the 7237th black pixel gives 0.9001 and returns true.
     */
    private boolean isBlack(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int s = w * h;
        int[] buffer = new int[s];
        bitmap.getPixels(buffer, 0, w, 0, 0, w, h);
        long total = s;
        long blackNumber = 0;
        for (int i = 0; i < s; i++) {
            int pix = buffer[i];
            int r = (pix >> 16) & 0xff;
            int g = (pix >> 8) & 0xff;
            int b = pix & 0xff;
            if (r <= 0 && g <= 0 && b <= 0) {
                blackNumber++;
                double per = blackNumber * 1.0 / total;
                if (per > 0.9) {
                    AppLog.e("TAG", "黑屏:" + blackNumber + "/" + total);
                    return true;
                }
            }
        }

        AppLog.e("TAG", "不是黑屏:" + blackNumber + "/" + total);
        return false;
    }

    /**
     * Needs the plugin, so it does nothing when called before onCreateView.
     */
    public void updateMusicInfo(CommonBean music) {
        if (music != null && this.mPlugin != null) {
            this.mPlugin.updateMusicInfo(-1, music);
            this.mPlugin.onDurationUpdate(music.mDuration);
        }
    }

    @Override
    public boolean isPlaying() {
        // Only state 4 counts as playing; a paused or buffering player returns false.
        return getPlayer().getPlayState() == 4;
    }

    @Override
    public void quit() {
        if (mVideoView != null) {
            mVideoView.getHolder().removeCallback(mSHCallback);

        }
        ModMgr.getMvCacheMgr().closeCacheProxyWork();

        if (mBaseVideoMgr != null) {
            mBaseVideoMgr.quit();
        }
    }

    @Override
    public void playOrPause() {
        SystemVideoPlayer player = getPlayer();
        if (player.getPlayState() == 4) {
            player.pause();
            mPlugin.onStateChanged(PlayState.PAUSED);
            keepScreenLongLight(false);
        } else {
            player.resume();
            keepScreenLongLight(true);
        }
    }

    /**
     * Stops and clears the current chapter before the manager advances.
     */
    public void next() {
        stop();
        if (mBaseVideoMgr != null) {
            mBaseVideoMgr.next();
        }
    }

    /**
     * Clears per-chapter state; zeroing the last size lets doVideoSizeChanged fit the next video.
     */
    private void reset() {
        oldPlayPos = 0;
        mRealStart = false;
        oldDuration = 0;
        playingPosition = 0;
        mHasCache = false;
        mOriMarginLeft = 0;
        mOriMarginTop = 0;
        mLastWidth = 0;
        mLastHeight = 0;
    }


    /**
     * Starts the chapter from 0, marks the first call on a mobile network and reloads the URL.
     */
    private void playNext(CommonBean curInfo) {
        if (curInfo == null) {
            return;
        }
        updateMusicInfo(curInfo);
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
        CommonBean curInfo = DuoPlayer.Video().getCurrentChapter();
        playNext(curInfo);
    }

    @Override
    public int getDuration() {
        return getPlayer().getDuration();
    }


    @Override
    public boolean seekTo(int position) {
        SystemVideoPlayer player = getPlayer();
        if (player == null) {
            return false;
        }
        int maxSize = player.getDuration();
        int percent = getBufferedPercent();
        int progPercent = (int) (position * 1.0f / maxSize * 100);
        AppLog.d(Tag, "changeProgress, bufPercent:" + percent + ", playPercent:" + progPercent);
        if (progPercent < 100) {
            int bufferedSize = 0;
            if (progPercent <= percent) {
                bufferedSize = position;

                if (bufferedSize < 0) {
                    bufferedSize = 0;
                }

                AppLog.e("SeekTo", "track seeTo::" + position);
                player.seekTo(bufferedSize);
                player.start();
            } else {
                if (position > maxSize) {
                    position = maxSize;
                }
                if (ModMgr.getMvCacheMgr().canDragProcess()) {
                    ModMgr.getMvCacheMgr().breakCacheFile();

                    playingPosition = position;
                    bufferedSize = position;

                    player.seekTo(bufferedSize);
                    player.start();
                    AppLog.d("SeekTo", "at buffer outter:" + progPercent + ">" + percent + ",but <" + maxSize);
                    mPlugin.onStateChanged(PlayState.BUFFERING);
                    return true;
                } else if (!showToasted) {
                    showToasted = true;
                    ToastUtils.showLongToast("无法调整进度，请下载完成后重试");
                }
            }
        }
        return false;
    }

    @Override
    public void retryPlay() {
        AppLog.d(Tag, "retryPlay");
        CommonBean info = DuoPlayer.Video().getCurrentChapter();
        ModMgr.getMvCacheMgr().checkCacheFileIsValid(info, mvQuality, mIs265);

        loadMVUrl();
    }

    @Override
    public int getPlayProgress() {
        return getPlayer().getCurrentPosition();
    }


    @Override
    public void requestFocus() {
        if (mVideoView != null) {
            mVideoView.setFocusable(true);
            mVideoView.setFocusableInTouchMode(true);
            mVideoView.requestFocus();
        }
    }
}

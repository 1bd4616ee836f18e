/*
 * Plays the current video chapter in a fragment that owns a SystemVideoPlayer and a SurfaceView,
 * and reports state, position, duration and buffering to an IVideoPlugin obtained from the
 * IVideoMgr it is built with. A load goes through several steps. loadMVUrl runs an access check on
 * the first call. doLoadMVUrl picks the 265 or 264 variant and a local file or the network.
 * beginRequest drops the old player, and requestMvUrl builds a cache-proxy or file URI and a new
 * surface whose surfaceCreated callback binds the display, seeks and starts. A one-second KwTimer
 * drives position updates and a watchdog counter: after 12 ticks without playback it swaps to a
 * backup URL, and after 32 it reports an error. For 265 a pixel copy of an early frame checks for
 * a black picture and forces a 264 retry if it finds one.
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

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.KwTimer;
import com.melnodex.child.story4tv.base.utils.NetworkStateUtil;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story4tv.AppContext;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.messagemgr.MessageManager;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.SourceType;
import com.melnodex.child.story4tv.media.BaseVideoPlayer;
import com.melnodex.child.story4tv.media.SystemVideoPlayer;
import com.melnodex.child.story4tv.media.VideoSpeed;
import com.melnodex.child.story4tv.media.data.CurPlaylist;
import com.melnodex.child.story4tv.media.data.PlayState;
import com.melnodex.child.story4tv.media.mgr.DVideoPlayer;
import com.melnodex.child.story4tv.media.mgr.DuoPlayer;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.child.story4tv.thirdparty.umeng.UMengUtil;
import com.melnodex.child.story4tv.thirdparty.vidoecache.VideoCacheUtils;
import com.melnodex.child.story4tv.view.activity.BuyVipActivity;
import com.melnodex.child.story4tv.view.utils.Check265Utils;
import com.melnodex.child.story4tv.view.utils.DownFileUtils;
import com.melnodex.child.story4tv.view.utils.PlayCheckUtils;
import com.melnodex.child.story4tv.view.utils.TestUserUtils;
import com.melnodex.child.story4tv.view.widget.video.IVideoMgr;
import com.melnodex.child.story4tv.view.widget.video.IVideoPlayer;
import com.melnodex.child.story4tv.view.widget.video.IVideoPlugin;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.ui.utils.MultiOperationUtils;

import java.io.File;

/**
 * 播放界面的全屏MV 播放器
 */

public class DuoMvFrgVc extends BaseFragment implements KwTimer.Listener, IVideoPlayer, CacheListener {
    public static final String Tag = "DuoMvFrg";
    public static final String QUALITYTYPE_HIGH = "MP4";
    /**
     * Milliseconds without playback before the watchdog in onTimer swaps to a backup URL; divided
     * by timeRefreshInter it gives a limit of 12 ticks.
     */
    private static final int CHANGE_URL_TIME = 12000;
    protected static final int ERROR_REPLAY_MAX = 5;
    /**
     * Milliseconds without playback before onTimer reports ERROR; 32000 / 1000 gives a limit of 32
     * ticks, so with the default period the error fires on the 33rd counted tick.
     */
    private static final int FAILED_LIMITE_TIME = 32000;
    /**
     * Address handed to the player, either a local file path or the cache proxy's URL for lastUrl.
     * requestMvUrl and doChangeUrl set it; surfaceCreated and afterChangeUrl read it; onError
     * passes it to DownFileUtils.delFile.
     */
    private Uri mPlayUri = null;
    //当前播放的MV 质量
    public String mvQuality = null;
    /**
     * Created lazily by getPlayer. beginRequest and onPagePause set it to null after stopping it,
     * so the next getPlayer builds and wires a fresh instance.
     */
    SystemVideoPlayer mediaPlayer;
    /**
     * Calls onTimer on this fragment every timeRefreshInter milliseconds once started by
     * onPageResume or doLoadMVUrl.
     */
    KwTimer timer = new KwTimer(this);
    /**
     * Position in milliseconds to seek to when the next surface is created; 0 means start from the
     * beginning.
     */
    int oldPlayPos = 0;
    int oldDuration = 0;
    /**
     * Last position read while playing. It chooses BUFFERING over PREPAREING in state reports and
     * is copied into oldPlayPos on I/O errors.
     */
    int playingPosition = 0;
    boolean bChangingQuality = false;
    //如果此值为负数，则表示不会自动刷新
    int timeCount = -1;
    /**
     * Timer period in milliseconds, and also the divisor that turns the watchdog limits into tick
     * counts.
     */
    int timeRefreshInter = 1000;
    private boolean hasCreateView;
    /**
     * Set when a load is requested before onCreateView; onCreateView then runs loadMVUrl once.
     */
    private boolean loadMvOnAttached;
    private ImageView mIvTest;
    private boolean mRealStart = false;
    private IVideoMgr mBaseVideoMgr;
    /**
     * Latest percent from the player's own buffering callback; onError needs at least 8 before it
     * falls back from 265 to 264.
     */
    private int mBufferProgress = 0;
    SurfaceHolderCallback mSHCallback = null;
    /**
     * True when the media is a finished local file or the proxy reports the URL fully cached;
     * getBufferedPercent then reports 100.
     */
    private boolean mCachedFull;
    /**
     * Whether the current request uses the 265 play info. doLoadMVUrl decides it, and the
     * black-screen check runs only when it is true.
     */
    private boolean mIs265 = false;
    /**
     * One-shot request to use 264 on the next load. The black-screen check or an error on 265 sets
     * it, and doLoadMVUrl clears it right after reading it.
     */
    private boolean mNeedPlay264 = false;
    private RelativeLayout mvPlayViewLayout;
    /**
     * Posts to the main thread; onDestroyView removes everything still queued.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onDestroyView so state and error callbacks and onTimer stop acting on a torn-down
     * view; onCreateView clears it again.
     */
    private boolean mHasDestroyView = false;
    /**
     * When true, neither the layout nor the video surface takes focus on its own.
     */
    private boolean mIsDetail;
    private VideoView mVideoView = null;

    /**
     * Forwards seek completion to the plugin, which onCreateView must have registered before any
     * seek.
     */
    private MediaPlayer.OnSeekCompleteListener mSeekListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mPlugin.onSeekComplete();
        }
    };
    /**
     * Full network URL of the current media with query parameters appended. It is the key for the
     * cache listener, the proxy shutdown and the backup-URL lookup.
     */
    private String lastUrl;

    /**
     * Fields are assigned directly on the new instance. If the manager is missing, onCreateView
     * finishes the activity instead of registering.
     */
    public static DuoMvFrgVc newInstance(IVideoMgr mgr, boolean isDetail, int position) {
        DuoMvFrgVc frag = new DuoMvFrgVc();
        frag.mBaseVideoMgr = mgr;
        frag.mIsDetail = isDetail;
        frag.oldPlayPos = position;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.d(Tag, "onCreateView");
        mHasDestroyView = false;
        View view = inflater.inflate(R.layout.frg_duo_video_player, container, false);
        mIvTest = (ImageView) view.findViewById(R.id.iv_test);
        mvPlayViewLayout = (RelativeLayout) view.findViewById(R.id.mv_video_view);
        if (mIsDetail) {
            mvPlayViewLayout.setFocusable(false);
        }
        // Without a manager there is no plugin to report to, so the host activity is closed.
        if (mBaseVideoMgr == null) {
            getAct().finish();
            return view;
        }
        // Most callbacks below call mPlugin without a null check, so it has to be set here before
        // playback starts.
        mPlugin = mBaseVideoMgr.registerMgr(this, SourceType.Melnodex);
        updateMusicInfo(DuoPlayer.Video().getCurrentChapter());
        hasCreateView = true;
        // A doLoadMVUrl that ran before the view existed only set this flag, so the load is
        // replayed here.
        if (loadMvOnAttached) {
            loadMvOnAttached = false;
            loadMVUrl();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        AppLog.d(Tag, "onDestroyView");
        if (null != timer) {
            timer.stop();
        }
        if (null != mHandler) {
            // Drops pending retryPlay posts from the black-screen check so they do not run after
            // the view is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
        // From here on, onTimer and the player's state and error callbacks return early.
        mHasDestroyView = true;

        // Releases the proxy's handling of lastUrl before the cache listener is unregistered.
        shutDownClients();
        VideoCacheUtils.getProxy().unregisterCacheListener(this);
        keepScreenLongLight(false);
        super.onDestroyView();
    }

    /**
     * Asks the cache proxy to shut down its handling of lastUrl. Nothing happens when no URL has
     * been built yet, and any exception is printed and swallowed.
     */
    private void shutDownClients() {
        AppLog.e("TAG", "shutDownClients():" + lastUrl);
        if (!TextUtils.isEmpty(lastUrl)) {
            try {
                VideoCacheUtils.getProxy().shutdown(lastUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized lazy creation, so concurrent callers share one player. A new player gets the
     * state and seek listeners and the activity as its video context.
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

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
    }

    /**
     * Only makes sure a player exists; nothing is released.
     */
    void clearMedia() {
        getPlayer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes playback through quit and consumes the key. Volume keys and all other keys
        // return false and stay unhandled here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AppLog.d(Tag, "KEYCODE_BACK");
                quit();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return false;
            default:
                break;
        }
        return false;
    }


    /**
     * Enable or disable fullsceen mode.
     */
    private void setFullscreen(boolean enable) {
        // Toggles FLAG_FULLSCREEN in the host window's attributes; onPagePause uses it to leave
        // fullscreen.
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (enable) {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        window.setAttributes(params);
    }

    /**
     * Restarts from scratch. The old player is stopped, its proxy handling shut down and the field
     * cleared so initVideo creates a new player; then the URL is built and the screen kept on.
     * bChangingQuality stays true until onPrepared.
     */
    private void beginRequest() {
        mvQuality = QUALITYTYPE_HIGH;
        bChangingQuality = true;
        SystemVideoPlayer mp = getPlayer();
        mp.stop();
        shutDownClients();
        mediaPlayer = null;
        requestMvUrl();
        keepScreenLongLight(true);
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON. It is set when a request or playback starts, and cleared
     * on pause and in onDestroyView.
     */
    private void keepScreenLongLight(boolean isLight) {
        Window window = getAct().getWindow();
        if (isLight) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Set when doLoadMVUrl opens BuyVipActivity and exposed through isOpenBuyVip.
     */
    private boolean mIsOpenBuyVip = false;

    @Override
    public void onPageResume(boolean isBuyVip) {
        AppLog.d(Tag, "fragment resume");
        timer.start(timeRefreshInter);
        if (mIsFirstResume) {
            mIsFirstResume = false;
            return;
        }
        if (!isBuyVip) {
            loadMVUrl();
        }
    }

    @Override
    public boolean isOpenBuyVip() {
        return mIsOpenBuyVip;
    }

    @Override
    public void loadMVUrl() {


        if (mIsFirst) {
            mIsFirst = false;
            PlayCheckUtils.checkPlay(new PlayCheckUtils.OnCheckListener() {
                @Override
                public void onFail(boolean isLogout) {
                    UMengUtil.sendUMengEvent("vip_play_check", "video");
                    PlayCheckUtils.showDialog(DuoMvFrgVc.this.getActivity(), isLogout, () -> {
                        DuoMvFrgVc.this.quit();
                    });
                }

                @Override
                public void onSuc() {
                    DuoMvFrgVc.this.doLoadMVUrl();
                }
            });
        } else {
            DuoMvFrgVc.this.doLoadMVUrl();
        }
    }

    private void doLoadMVUrl() {
        // Defers the load until onCreateView when the layout does not exist yet.
        if (!hasCreateView) {
            loadMvOnAttached = true;
            return;
        }
        AppLog.i(Tag, "loadMVUrl in, thread id:" + Thread.currentThread().getId());
        mvQuality = QUALITYTYPE_HIGH;
        // With the timer already running, the watchdog counts as soon as requestMvUrl sets
        // timeCount to 0.
        timer.start(timeRefreshInter);
        CurPlaylist playlist = DuoPlayer.Video().getPlaylist();
        if (playlist == null) {
            return;
        }
        // Only beans whose source is Melnodex are played here; anything else gets a toast and no
        // load.
        CommonBean bean = playlist.getCurBean();
        if (bean == null || bean.mResSrc != SourceType.Melnodex) {
            ToastUtils.showLongToast("该视频无法播放");
            return;
        }
        // Empty original play info is treated as a locked resource. If the current book's mFrPath
        // begins with "search_result" and this is still the first open, the detail page opens and
        // the activity finishes. Otherwise BuyVipActivity starts and mIsOpenBuyVip is recorded.
        if (TextUtils.isEmpty(bean.getOriPlayInfo())) {
            ToastUtils.showToast("快来开通VIP，观看VIP资源吧~");

            CommonBean root = DVideoPlayer.getIns().getCurrentBook();
            boolean isFormSearchPage = (root != null && !TextUtils.isEmpty(root.mFrPath)) ?
                    root.mFrPath.startsWith("search_result") : false;

            if (isFormSearchPage && mIsFirstOpen) {
                DVideoPlayer.getIns().openDetailPage(getActivity(), root, "fr_search_video", 7, bean.mRid);
                getAct().finish();
            } else {
                mIsOpenBuyVip = true;
                BuyVipActivity.start(getActivity());
            }
            return;
        }
        // Once a playable bean has loaded, the search-result redirect above no longer applies.
        mIsFirstOpen = false;
        // A pending mNeedPlay264 forces 264. Otherwise a bean with a 265 version uses it unless
        // Check265Utils.needPlay264 says not to. The force flag is cleared right after, so it
        // lasts for one load.
        if (mNeedPlay264) {
            mIs265 = false;
        } else if (bean.has265()) {
            mIs265 = !Check265Utils.needPlay264();
        } else {
            mIs265 = false;
        }
        AppLog.e(Tag, "判断mNeedPlay264 呢：" + mNeedPlay264 + " bean.has265()：" + bean.has265() + " mIs265:" + mIs265);
        mNeedPlay264 = false;
        // A finished local file skips the network test and resets the offline counter.
        File file = DownFileUtils.getCacheFin(bean, mIs265);
        if (file != null) {
            noNetWorkErrTimes = 0;
            beginRequest();
            return;
        }
        if (NetworkStateUtil.isNetworkAvaliable()) {
            noNetWorkErrTimes = 0;
            beginRequest();
        } else {
            // Offline with no local file skips to the next chapter. noNetWorkErrTimes counts
            // consecutive skips: counts 1 to 5 call next, while count 6 shows a toast and stops.
            if (++noNetWorkErrTimes > 5) {
                ToastUtils.showToast("当前网络不可用，建议您播放已下载资源");
                return;
            }
            AppLog.d(Tag, "no network, try next one, times:" + noNetWorkErrTimes);
            next();
        }
    }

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
        // clearMedia only guarantees that a player exists for the reads below.
        clearMedia();
        SystemVideoPlayer player = getPlayer();
        int state = player.getPlayState();
        // The position is kept for the next surfaceCreated unless the player state is 2.
        if (state != 2) {
            oldPlayPos = player.getCurrentPosition();
        }
        mPlayWhenBack = player.isPlaying();
        // The stop runs as a DuoThreadPool job while the field is cleared at once, so the next
        // getPlayer makes a new player and the old one is stopped off this thread.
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
        // Removing the view ends its surface; the next request builds a new one.
        clearVideoView();
    }

    /**
     * Builds the play URI for the current chapter and creates the surface that will play it. It
     * resets buffer progress, arms the watchdog with timeCount 0 and reopens the black-screen
     * check. Nothing happens when there is no chapter or the chosen play info is empty.
     */
    private void requestMvUrl() {
        CommonBean bean = DuoPlayer.Video().getCurrentChapter();
        if (null == bean) {
            return;
        }
        AppLog.d(Tag, "requestMvUrl");
        mBufferProgress = 0;
        timeCount = 0;
        mHasCheckBlack = false;
        HttpProxyCacheServer proxy = VideoCacheUtils.getProxy();
        String url = bean.getPlayInfo(mIs265);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        CommonBean book = DVideoPlayer.getIns().getCurrentBook();
        // Appends the proxy's alive flag, an empty ver, the book's mFrPath as from, player=1 and
        // the app version as prod. For a URL u with a live proxy and no book this gives
        // u?alive=1&ver=&from=&player=1&prod= followed by the version name.
        lastUrl = new StringBuilder(url).append(proxy.isAlive() ? "?alive=1" : "?alive=0").append("&ver=").append("&from=" + (book != null ? book.mFrPath : ""))
                .append("&player=1").append("&prod=" + AppContext.VERSION_NAME).toString();
        // Unregistering first leaves this fragment bound only to the new URL.
        proxy.unregisterCacheListener(this);
        proxy.registerCacheListener(this, lastUrl);

        // proxyUrl starts empty, so the branch below always runs. A finished local file is played
        // by its path and counts as fully cached; otherwise the proxy URL is used and its cached
        // state read.
        String proxyUrl = "";
        if (TextUtils.isEmpty(proxyUrl)) {
            File file = DownFileUtils.getCacheFin(bean, mIs265);
            if (file != null) {
                proxyUrl = file.getPath();
                mCachedFull = true;
            } else {
                proxyUrl = proxy.getProxyUrl(lastUrl);
                mCachedFull = proxy.isCached(lastUrl);
            }
        }
        AppLog.e(Tag, "proxyUrl: " + proxyUrl);
        AppLog.e(Tag, "orgUrl: " + lastUrl);
        mPlayUri = Uri.parse(proxyUrl);
        // Keeps the cache percent of the previous media out of getBufferedPercent.
        mCurCachePerc = 0;
        doCreateSurface();
    }

    /**
     * Creates the holder callback and the player, then the view whose surface triggers playback.
     */
    protected void doCreateSurface() {
        initVideo();
        setupVideoView();
    }

    /**
     * Each request replaces the old surface with a new VideoView. The holder callback is attached
     * before the view enters the layout, so surfaceCreated finds it when the surface appears.
     * Focus is taken only outside detail mode.
     */
    private void setupVideoView() {
        clearVideoView();

        mVideoView = new VideoView(getActivity());
        mVideoView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mVideoView.getHolder().addCallback(mSHCallback);
        if (canRequestFocus()) {
            mVideoView.setFocusable(true);
            mVideoView.setFocusableInTouchMode(true);
            mVideoView.requestFocus();
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mVideoView.setLayoutParams(lp);
        mVideoView.setBackgroundColor(0x00000000);
        addVideoView(mVideoView, lp);
        // Puts the surface in the window's media overlay layer.
        mVideoView.setZOrderMediaOverlay(true);
        showVideoView();
        mVideoView.requestLayout();
        mVideoView.invalidate();
        if (canRequestFocus()) {
            mVideoView.requestFocus();
        }
    }

    private boolean canRequestFocus() {
        return !mIsDetail;
    }

    /**
     * Makes a fresh holder callback each time, resets oldDuration and creates a player if none
     * exists.
     */
    void initVideo() {
        mSHCallback = new SurfaceHolderCallback();
        oldDuration = 0;
        getPlayer();
    }

    /**
     * Starts the player at once. It is the common start call for surfaceCreated, afterChangeUrl
     * and onPrepared.
     */
    private void delayStart(final SystemVideoPlayer player) {
        player.start();
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        if (MultiOperationUtils.CanExcute("updateProg", 500L) || percentsAvailable > 85) {
            mPlugin.onBufferingUpdate(percentsAvailable);
        }
        AppLog.e("TAG", "onCacheAvailable():" + cacheFile + " percent:" + percentsAvailable);
        mCurCachePerc = percentsAvailable;
    }

    @Override
    public void onTimer() {
        // Each tick first refreshes the plugin. While the player is playing nothing else happens,
        // so the watchdog counts only ticks without playback.
        refreshView();

        if (getPlayer() != null && getPlayer().isPlaying()) {
            return;
        }

        if (mHasDestroyView) {
            AppLog.d(Tag, "onTimer, Frg has destroyed, return");
            timer.stop();
            return;
        }
        //timeCount 为负数时不计时，否则每次定时加1
        if (timeCount >= 0) {
            timeCount++;
            CommonBean bean = DuoPlayer.Video().getCurrentChapter();
            //12秒以后开始切换备用
            if (timeCount > CHANGE_URL_TIME / timeRefreshInter && bean != null && !isChangedUrl(bean.mRid)) {
                doChangeUrl(bean.getPlayInfo(mIs265));
                markChangedUrl(bean.mRid);
            } else if (timeCount > FAILED_LIMITE_TIME / timeRefreshInter) {
                timeCount = -1;
                AppLog.e("lxpmoon", "playNextMv");
                addPlayErrorCount();
                //播放失败回调
                if (mPlugin != null) {
                    mPlugin.onStateChanged(PlayState.ERROR);
                }
                // Clearing the flag lets the same resource switch to a backup again once a new
                // request re-arms the counter.
                mChangedUrl = false;
            }
        }
    }

    /**
     * On a plain new thread, asks UrlManager for a replacement of lastUrl, or of the given url
     * when lastUrl is empty. An empty answer changes nothing. Otherwise the cache listener moves
     * to the new URL, lastUrl and mPlayUri are replaced, and afterChangeUrl runs on the main
     * looper.
     */
    private void doChangeUrl(final String url) {
        String finalUrl = TextUtils.isEmpty(lastUrl) ? url : lastUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String newUrl = UrlManager.getNewUrl(finalUrl);
                AppLog.e(Tag, "切换前的url: " + finalUrl);
                AppLog.e(Tag, "切换后的url: " + newUrl);
                if (!TextUtils.isEmpty(newUrl)) {
                    HttpProxyCacheServer proxy = VideoCacheUtils.getProxy();
                    proxy.unregisterCacheListener(DuoMvFrgVc.this);
                    lastUrl = newUrl;
                    proxy.registerCacheListener(DuoMvFrgVc.this, newUrl);
                    String proxyUrl = proxy.getProxyUrl(newUrl);
                    mCachedFull = proxy.isCached(newUrl);
                    mPlayUri = Uri.parse(proxyUrl);
                    new Handler(getAct().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            afterChangeUrl();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Keeps the current player and surface and changes only the data source before starting.
     */
    protected void afterChangeUrl() {
        SystemVideoPlayer player = getPlayer();
        if (player != null && mPlayUri != null) {
            player.setVideoURI(mPlayUri);
            delayStart(player);
        }
    }

    /**
     * Counts errors per resource id. The first error for a new id resets the count to 0 and each
     * later one adds 1. Against onError's limit of more than 3, the fifth error on the same id
     * reaches 4 and stops retries; reaching the playing state resets the count.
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
     * Resource id and error count kept by addPlayErrorCount and checked in onError.
     */
    protected long playErrorMvId = 0;
    protected int playErrorCount = 0;
    protected boolean needShowDlg = false;
    protected boolean isFirstPlayNextEvent = false;
    boolean showToasted = false;
    /**
     * Consecutive offline skips in doLoadMVUrl, reset whenever a load proceeds.
     */
    private int noNetWorkErrTimes = 0;

    /**
     * Whether the backup URL has already been tried for mCurRid.
     */
    private boolean mChangedUrl = false;
    private long mCurRid = 0;

    /**
     * Moving to a new id clears the flag, so each resource gets one backup switch.
     */
    private boolean isChangedUrl(long mvId) {
        if (mCurRid != mvId) {
            mCurRid = mvId;
            mChangedUrl = false;
        }
        return mChangedUrl;
    }

    /**
     * Binds the flag to mvId, switching the tracked id first if needed.
     */
    private void markChangedUrl(long mvId) {
        if (mCurRid != mvId) {
            mCurRid = mvId;
        }
        mChangedUrl = true;
    }


    /**
     * Last percent reported by the cache proxy; each request resets it to 0.
     */
    private int mCurCachePerc;

    /**
     * Prefers a full cache (100), then the proxy's percent when above 0, then the player's own
     * buffer percentage, and finally 0.
     */
    private int getBufferedPercent() {
        if (mCachedFull) {
            return 100;
        }
        if (mCurCachePerc > 0) {
            return mCurCachePerc;
        }
        SystemVideoPlayer player = getPlayer();
        if (player != null) {
            return player.getBufferPercentage();
        }
        return 0;
    }

    /**
     * Adds the surface view to the layout with child clipping turned on.
     */
    public void addVideoView(VideoView vc, RelativeLayout.LayoutParams lp) {
        mvPlayViewLayout.setClipChildren(true);
        mvPlayViewLayout.addView(vc, lp);
    }

    public void clearVideoView() {
        // Does nothing before onCreateView has found the layout.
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
     * SurfaceView that ignores touch and trackball input and takes its measured size from the
     * player's video size.
     */
    class VideoView extends SurfaceView {
        public VideoView(Context context) {
            super(context);
        }

        public VideoView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public boolean onTrackballEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            SystemVideoPlayer mp = getPlayer();
            if (mp != null) {
                int ow = mp.getVideoWidth();
                int oh = mp.getVideoHeight();
                setMeasuredDimension(getDefaultSize(ow, widthMeasureSpec), getDefaultSize(oh, heightMeasureSpec));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * surfaceCreated gives the player its display, data source and resume position, then starts
     * it. surfaceChanged only logs, and surfaceDestroyed does nothing.
     */
    class SurfaceHolderCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            AppLog.d(Tag, "surfaceChanged");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            AppLog.d(Tag, "surfaceCreated");
            SystemVideoPlayer player = getPlayer();
            // Without a URI nothing is started.
            if (null == player || null == mPlayUri) {
                return;
            }
            player.setDisplay(holder);
            player.setVideoURI(mPlayUri);
            // Resumes from oldPlayPos, for example a position saved by onPagePause or on an I/O
            // error; 0 plays from the start.
            if (oldPlayPos != 0) {
                player.seekTo(oldPlayPos);
            }
            delayStart(player);
            // Arms the watchdog for this start.
            timeCount = 0;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }

    /**
     * Whether playback was running when the page paused; written in onPagePause.
     */
    private boolean mPlayWhenBack = true;

    /**
     * Runs only while the fragment is resumed and the player is playing. Position, duration and
     * the one-time black-screen check go to MessageManager.asyncRun, whose runner reads
     * playingPosition when it runs rather than when it is posted.
     */
    void refreshView() {
        if (!isResumed()) {
            return;
        }
        SystemVideoPlayer player = getPlayer();
        if (player.isPlaying()) {
            playingPosition = player.getCurrentPosition();
            if (mPlugin != null) {
                MessageManager.getIns().asyncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        mPlugin.onPlayPositionUpdate(playingPosition);
                        /*
                         * 更新Duration
                         */
                        mPlugin.onDurationUpdate(player
                                .getDuration());
                        handleCaptureBitmap(playingPosition);

                    }
                });
            }
        }
    }

    /**
     * True once checkBlack has started for the current request; requestMvUrl clears it.
     */
    private boolean mHasCheckBlack = false;

    /**
     * Runs checkBlack once per request, on the first update whose position is above 0.
     */
    private void handleCaptureBitmap(int pp) {
        if (mHasCheckBlack) {
            return;
        }
        if (pp > 0) {
            mHasCheckBlack = true;
            checkBlack();
        }
    }

    private void checkBlack() {
        // Runs only when Check265Utils.needCheckBlack is on, the 265 variant is playing, a surface
        // view exists and the API level is at least Android O.
        if (!Check265Utils.needCheckBlack() || !mIs265) {
            return;
        }
        if (mVideoView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        } else {
            AppLog.e("TAG", "开始判断isblack ===== thread" + Thread.currentThread().getName());
            int screenWidth = mVideoView.getWidth();
            int screenHeight = mVideoView.getHeight();

            // Halves both sides while both exceed 100, which keeps the aspect ratio. For example,
            // 1920x1080 becomes 960x540, 480x270, 240x135, then 120x67, where the height ends the
            // loop.
            while (screenWidth > 100 && screenHeight > 100) {
                screenWidth /= 2;
                screenHeight /= 2;
            }

            AppLog.e("TAG", "开始判断isblack width:" + screenWidth + " height:" + screenHeight);
            final Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            try {
                PixelCopy.request(mVideoView, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public void onPixelCopyFinished(int copyResult) {
                        // The copy result is ignored once the activity is gone.
                        Activity activity = getActivity();
                        if (null == activity || activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        AppLog.e("TAG", "开始判断isblack 获取到图片了吗？" + copyResult);
                        // A black frame is recorded, and retryPlay is queued with mNeedPlay264 set
                        // so the next load uses 264. A frame with a picture restores the volume
                        // that was muted when playback began.
                        if (copyResult == PixelCopy.SUCCESS && bitmap != null) {
                            boolean isBlack = isBlack(bitmap);
                            AppLog.e("TAG", "开始判断isblack end ==== " + isBlack);
                            Check265Utils.addRecordBlack(isBlack, false);
                            if (isBlack && mBaseVideoMgr != null) {
                                //黑屏了
                                mNeedPlay264 = true;
                                mHandler.post(() -> {retryPlay();});
                            } else {
                                mNeedPlay264 = false;
                                restoreVolume();
                            }
                        } else {
                            // A failed copy is recorded as black with the second flag true and
                            // also retries with 264.
                            Check265Utils.addRecordBlack(true, true);
                            if (mBaseVideoMgr != null) {
                                mNeedPlay264 = true;
                                mHandler.post(() -> {retryPlay();});
                            }
                        }
                    }
                }, new Handler());
            } catch (Exception e) {
                // An exception while requesting the copy is handled like a failed copy.
                Check265Utils.addRecordBlack(true, true);
                if (mBaseVideoMgr != null) {
                    mNeedPlay264 = true;
                    mHandler.post(() -> {retryPlay();});
                }
            }
        }
    }

    /**
     * Sets the player volume back to full; the stream volume still applies on top of it.
     */
    private void restoreVolume() {
        AudioManager audioManager = (AudioManager) getAct().getSystemService(Context.AUDIO_SERVICE);

        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        //获取系统最大音量
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        AppLog.e("TAG", "音量：" + currentVolume + " max:" + maxVolume + " 调节音量:" + 0.13333333333333333);

        // Undoes the mute set in onStateChanged while the black-screen check was pending.
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1f);
        }
    }

    /**
     * Counts pixels whose red, green and blue bytes are all zero, ignoring alpha, and returns true
     * as soon as they exceed 90 percent of the total. For 120x67 = 8040 pixels that means 7237
     * black pixels. Otherwise it returns false after the full scan.
     */
    private boolean isBlack(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int total = width * height;
        int[] pixels = new int[total];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        long count = 0;
        for (int i = 0; i < total; i++) {
            int pixel = pixels[i];
            int red = (pixel >> 16) & 0xff;
            int green = (pixel >> 8) & 0xff;
            int blue = (pixel) & 0xff;
            if (red > 0 || green > 0 || blue > 0) {
                continue;
            }
            count++;
            if ((count * 1.0) / total > 0.9) {
                AppLog.e("TAG", "黑屏:" + count + "/" + total);
                //超过90%是黑色
                return true;
            }
        }
        AppLog.e("TAG", "不是黑屏:" + count + "/" + total);
        return false;
    }

    /**
     * Video size whose margins were last applied; 0 means the next size change recomputes them,
     * and reset clears them.
     */
    private int mLastWidth = 0;
    private int mLastHeight = 0;
    private int mOriMarginLeft = 0;
    private int mOriMarginTop = 0;

    /**
     * Letterboxes the surface once per media. The first nonzero size compares the height-to-width
     * ratios and puts equal margins on the side with room to spare. For a 1920x1080 frame and
     * 640x480 video, 0.5625 < 0.75, so the side margins are (1920 - 1080*640/480) / 2 = 240. Every
     * nonzero size also fixes the surface buffer to the video size.
     */
    public void doVideoSizeChanged(int videoWidth, int videoHeight, int surfaceWidth, int surfaceHeight) {
        RelativeLayout.LayoutParams lp;
        if (videoWidth != 0 && mLastWidth == 0 && mLastHeight == 0) {
            double frameRatio = surfaceHeight * 1.0 / surfaceWidth;
            double videoRatio = videoHeight * 1.0 / videoWidth;
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (frameRatio > videoRatio) {
                int marginGap = (surfaceHeight - surfaceWidth * videoHeight / videoWidth) / 2;
                lp.setMargins(0, marginGap, 0, marginGap);
                mOriMarginTop = marginGap;
            } else {
                int marginGap = (surfaceWidth - surfaceHeight * videoWidth / videoHeight) / 2;
                lp.setMargins(marginGap, 0, marginGap, 0);
                mOriMarginLeft = marginGap;
            }
            mVideoView.setLayoutParams(lp);
            mLastHeight = videoHeight;
            mLastWidth = videoWidth;
        }
        if (mVideoView != null && videoWidth != 0 && videoHeight != 0) {
            mVideoView.getHolder().setFixedSize(videoWidth, videoHeight);
        }
    }

    /**
     * Sends the chapter to the plugin with -1 as the first argument, plus the chapter's stored
     * duration. Does nothing before the plugin is registered.
     */
    public void updateMusicInfo(CommonBean info) {
        if (info != null && mPlugin != null) {
            mPlugin.updateMusicInfo(-1, info);
            mPlugin.onDurationUpdate(info.mDuration);
        }
    }

    @Override
    public boolean isPlaying() {
        return getPlayer().getPlayState() == 4;
    }

    @Override
    public void quit() {
        // Removes the holder callback so surfaceCreated is no longer invoked on it, then lets the
        // manager quit.
        if (mVideoView != null) {
            mVideoView.getHolder().removeCallback(mSHCallback);
        }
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
     * Stops and clears this player before the manager moves on.
     */
    public void next() {
        stop();
        if (mBaseVideoMgr != null) {
            mBaseVideoMgr.next();
        }
    }

    /**
     * mIsFirstOpen allows the search redirect until a playable bean loads, mIsFirstResume skips
     * the reload on the first resume, and mIsFirst gates the one-time play check.
     */
    private boolean mIsFirstOpen = true;
    private boolean mIsFirstResume = true;
    private boolean mIsFirst = true;

    /**
     * Clears positions and the stored video size, so the next media starts at 0 and gets new
     * margins.
     */
    private void reset() {
        oldPlayPos = 0;
        mRealStart = false;
        oldDuration = 0;
        playingPosition = 0;
        mOriMarginLeft = 0;
        mOriMarginTop = 0;
        mLastWidth = 0;
        mLastHeight = 0;
    }


    /**
     * Shows the new chapter and drops the saved positions so it starts at 0. On the first such
     * call over a mobile network it sets needShowDlg. The old player is stopped before loadMVUrl
     * starts the new request.
     */
    private void playNext(CommonBean bean) {
        if (null == bean) {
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
        playNext(DuoPlayer.Video().getCurrentChapter());
    }

    @Override
    public int getDuration() {
        return getPlayer().getDuration();
    }

    @Override
    public boolean seekTo(int pos) {
        boolean ret = false;
        SystemVideoPlayer srcPlayer = getPlayer();
        if (srcPlayer == null) {
            ret = false;
        } else {
            int maxDuration = srcPlayer.getDuration();
            int bufferPercent = getBufferedPercent();
            int playPercent = (int) (pos * 1.0f / maxDuration * 100);
            AppLog.d(Tag, "changeProgress, bufPercent:" + bufferPercent + ", playPercent:" + playPercent);
            if (playPercent >= 100) {
                ret = false;
            } else if (playPercent <= bufferPercent) {
                int seekPos = pos;
                if (seekPos < 0) {
                    seekPos = 0;
                }
                AppLog.e("SeekTo", "track seeTo::" + pos);
                srcPlayer.seekTo(seekPos);
                //当完成拖动位置的时候，发现不是播放状态
                srcPlayer.start();
                ret = false;
            } else {
                if (pos > maxDuration) {
                    pos = maxDuration;
                }
                playingPosition = pos;
                srcPlayer.seekTo(pos);
                srcPlayer.start();
                AppLog.d("SeekTo", "at buffer outter:" + playPercent + ">" + bufferPercent + ",but <" + maxDuration);
                mPlugin.onStateChanged(PlayState.BUFFERING);
            }
        }
        return ret;
    }

    @Override
    public void retryPlay() {
        AppLog.d(Tag, "retryPlay");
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

    /**
     * Set in onCreateView by registerMgr; receives every state, position, buffer and error report.
     */
    private IVideoPlugin mPlugin;

    /**
     * Callbacks of the player created by getPlayer. onStateChanged and onError return at once
     * after onDestroyView.
     */
    private BaseVideoPlayer.OnPlayerListener mPlayerlistener = new BaseVideoPlayer.OnPlayerListener() {


        @Override
        public void onStateChanged(BaseVideoPlayer pc) {

            if (mHasDestroyView) {
                AppLog.d(Tag, "onStateChanged, mvFrag 已经退出，不在处理消息通知");
                return;
            }

            refreshView();

            final SystemVideoPlayer player = getPlayer();
            AppLog.d(Tag, "onStateChanged:" + player.getPlayState() + " （4是 STATE_PLAYING）");
            // State 4 marks the real start, sets timeCount to -2 to stop the watchdog, clears the
            // error count and reports PLAYING. If a black-screen check is still due for 265, the
            // player is muted until checkBlack restores the volume.
            if (player.getPlayState() == 4) {
                mRealStart = true;
                timeCount = -2;
                playErrorCount = 0;
                mPlugin.onStateChanged(PlayState.PLAYING);
                TestUserUtils.sendInfo(false, "play");
                if(Check265Utils.needCheckBlack() && mIs265 && !mHasCheckBlack) {
                    if(mediaPlayer != null) {
                        mediaPlayer.setVolume(0);
                    }
                }
            } else if (player.getPlayState() == 1) {
                if (playingPosition > 0) {
                    mPlugin.onStateChanged(PlayState.BUFFERING);
                } else {
                    mPlugin.onStateChanged(PlayState.PREPAREING);
                }
            }

            // Completion is checked separately from the state branches above.
            if (player.isComplete()) {
                AppLog.e(Tag, "mv complete");
                mPlugin.onStateChanged(PlayState.COMPLETED);
                mRealStart = false;
            }
        }

        @Override
        public boolean onError(BaseVideoPlayer pc, final int what, final int extra) {
            TestUserUtils.sendInfo(false, "error" + what);
            if (mHasDestroyView) {
                AppLog.d(Tag, "onError, " + what + "--->" + extra);
                AppLog.d(Tag, "onError, mvFrag 已经退出，不在处理错误");
                return false;
            }
            AppLog.d(Tag, "onError, " + what + "--->" + extra);

            DownFileUtils.delFile(mPlayUri);

            // 如果播放失败次数过多 不再重试
            addPlayErrorCount();
            if (playErrorCount > 3) {
                mPlugin.onError(what, extra);
                return true;
            }
            if (playingPosition > 0) {
                mPlugin.onStateChanged(PlayState.BUFFERING);
            } else {
                mPlugin.onStateChanged(PlayState.PREPAREING);
            }

            //远程服务器已关闭或者连接错误
            if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN || what == 260 || what == 261) && extra == MediaPlayer.MEDIA_ERROR_IO) {
                oldPlayPos = playingPosition;
                AppLog.d(Tag, "onError  position:" + oldPlayPos + "--->");
                MessageManager.getIns().asyncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        mPlugin.onError(what, extra);
                    }
                });

                AppLog.d("MVCache", oldPlayPos + "###2###--------------OnErrorListener----" + what + "-" + extra + "-----######" + pc.getPlayState());
            } else if (Check265Utils.needCheckBlack() && mIs265 && mBufferProgress >= 8 && NetworkStateUtil.isNetworkAvaliable()) {
                //如果有检测黑屏 同时是265的 那么出错的时候 改为播264
                Check265Utils.addRecordError();
                mNeedPlay264 = true;
                retryPlay();
            } else {
                // Any other error reloads the same chapter with the usual variant choice.
                loadMVUrl();
            }

            return true;
        }

        @Override
        public void onCompletion(BaseVideoPlayer pc) {
        }

        @Override
        public void onPrepared(BaseVideoPlayer pc) {
            // Starts only when the player's target state is 4. It records the duration and ends
            // the quality-change flag set by beginRequest.
            AppLog.d(Tag, "onPrepared");
            SystemVideoPlayer player = getPlayer();
            // Start video when the target state is playing
            if (player.getTargetState() == 4) {
                delayStart(player);
            }
            oldDuration = player.getDuration();
            bChangingQuality = false;
        }

        @Override
        public void onInfo(BaseVideoPlayer pc, int what, int extra) {
        }

        @Override
        public void onBufferingUpdate(BaseVideoPlayer pc, final int percent) {
            AppLog.e("DuoMvFrgTAG", "缓存进度更新：" + percent);
            // Kept for onError's check of at least 8 percent.
            mBufferProgress = percent;
        }

        @Override
        public void onVideoSizeChanged(BaseVideoPlayer pc, int width, int height) {
            // Uses the screen size from AppContext as the frame for the letterbox margins.
            doVideoSizeChanged(width, height, AppContext.WIDTH, AppContext.HEIGHT);
        }
    };

}

/*
 * Runs a full-screen video player screen. A player fragment and a plugin overlay share the
 * currently playing list: the fragment plays the media and the plugin shows controls and calls
 * back into this activity through IVideoMgr. When the screen is opened for chat, the list is
 * fetched page by page from the network for a pid. Otherwise it reuses the playlist already held
 * by DuoPlayer.Video() and finishes at once if that list is empty. D-pad keys drive play/pause,
 * previous/next and the list panel, and pay or user-info events set a flag that onResume turns
 * into a full list reload or an exit.
 */
package com.melnodex.child.story4tv.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.ListUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.http.HttpResult;
import com.melnodex.child.story4tv.base.messagemgr.events.EventPay;
import com.melnodex.child.story4tv.base.messagemgr.events.EventUserInfo;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.DuoConfig;
import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.child.story4tv.data.SourceType;
import com.melnodex.child.story4tv.data.parser.CommonBeanParser;
import com.melnodex.child.story4tv.data.parser.DuoListParserV4;
import com.melnodex.child.story4tv.data.user.UserMgr;
import com.melnodex.child.story4tv.media.data.CurPlaylist;
import com.melnodex.child.story4tv.media.data.PlayState;
import com.melnodex.child.story4tv.media.mgr.DuoPlayer;
import com.melnodex.child.story4tv.network.DuoUrl;
import com.melnodex.child.story4tv.network.HttpRequestListener;
import com.melnodex.child.story4tv.network.RequestPovider;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.child.story4tv.thirdparty.umeng.UmengUtils;
import com.melnodex.child.story4tv.thirdparty.vidoecache.VideoCacheUtils;
import com.melnodex.child.story4tv.view.frg.DuoMvFrg;
import com.melnodex.child.story4tv.view.frg.DuoMvFrgVc;
import com.melnodex.child.story4tv.view.utils.AudioFocusUtils;
import com.melnodex.child.story4tv.view.utils.CheckUtils;
import com.melnodex.child.story4tv.view.utils.FromType;
import com.melnodex.child.story4tv.view.utils.SpeedUtils;
import com.melnodex.child.story4tv.view.utils.TTUtils;
import com.melnodex.child.story4tv.view.utils.TxUtils;
import com.melnodex.child.story4tv.view.widget.video.DuoMvVideoPlugin;
import com.melnodex.child.story4tv.view.widget.video.IVideoMgr;
import com.melnodex.child.story4tv.view.widget.video.IVideoPlayer;
import com.melnodex.child.story4tv.view.widget.video.IVideoPlugin;
import com.melnodex.core.delegate.IPredicate;
import com.melnodex.core.utils.JsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the IVideoMgr for both the player fragment and the plugin, so next, pre, replay, quit
 * and playByIndex all end up in load(), which plays DuoPlayer's current chapter.
 */
public class VideoPlayerActivity extends FragmentActivity implements IVideoMgr {
    private AudioFocusUtils audioFocusUtils;
    private static final String TAG = "VideoPlayerActivity";
    /**
     * Used both as the request page size and to work out which page follows an existing playlist.
     */
    private final int PAGE_SIZE = 30;

    private IVideoPlugin mPlugin;
    /**
     * Starts as Melnodex, so onPause and onResume pass lifecycle calls to the player fragment even
     * before start() has run.
     */
    private SourceType mCurPlayType = SourceType.Melnodex;
    protected FromType mFromType = FromType.Normal;
    protected int mCurPid = 0;
    public static final String PARAM_FROM = "PARAM_FROM";
    public static final String PARAM_PID = "PARAM_PID";
    /**
     * Set by the EventBus handlers and consumed once, and reset, by the next onResume.
     */
    private boolean mNeedRefresh;
    private IVideoPlayer mDuoPlayerView;
    private FrameLayout mDuoPlayrLayout;

    private RelativeLayout mMainLayout = null;

    /**
     * Passes no extras, so customCreate keeps FromType.Normal and plays the playlist already held
     * by DuoPlayer.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * The FromType travels as its ordinal; customCreate maps it back after a bounds check, and the
     * pid selects the list to fetch.
     */
    public static void startChat(Context context, int pid) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(PARAM_FROM, FromType.Chat.ordinal());
        intent.putExtra(PARAM_PID, pid);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_video);

        // This must be assigned before customCreate, because addVideoView inserts the inflated
        // player layout into it.
        mMainLayout = findViewById(R.id.main_layout);
        customCreate(savedInstanceState);
    }

    protected void customCreate(Bundle savedInstanceState) {
        View videoView = getLayoutInflater().inflate(R.layout.activity_youku_player, null);
        mPlugin = getPlugin();
        RelativeLayout videoLayoutView = (RelativeLayout) videoView;
        // Using the child count as the index adds the plugin last, so it draws above every other
        // view in the player layout.
        int index = videoLayoutView.getChildCount();
        videoLayoutView.addView(mPlugin.getPlugin(), index, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addVideoView(videoView);

        TxUtils.init();
        TTUtils.init();
        TextView playView = findViewById(R.id.tv_player);
        // The fragment variant is chosen only when video caching is enabled in the config and the
        // user has also switched it on.
        boolean showPlayTest = DuoConfig.VIDEO_PLAY_CONF.isUseVideoCache() && VideoCacheUtils.isUserOpenState();
        if (showPlayTest) {
            DuoMvFrgVc frgVc = DuoMvFrgVc.newInstance(this, false, 0);
            // commit() only schedules the transaction, so mDuoPlayerView is held right away, but
            // the fragment's views are attached later.
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_melnodex_player, frgVc).commit();
            mDuoPlayerView = frgVc;
        } else {
            DuoMvFrg frg = DuoMvFrg.newInstance(this, false, 0);
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_melnodex_player, frg).commit();
            mDuoPlayerView = frg;
        }
        mDuoPlayrLayout = findViewById(R.id.layout_melnodex_player);

        Intent mIntent = getIntent();

        if (mIntent != null) {
            // A missing extra reads as 0, which maps to the first FromType constant; an
            // out-of-range ordinal keeps the default Normal.
            int pos = mIntent.getIntExtra(PARAM_FROM, 0);
            if (pos >= 0 && pos < FromType.values().length) {
                mFromType = FromType.values()[pos];
            }
            mCurPid = mIntent.getIntExtra(PARAM_PID, 0);
        }

        if (mFromType == FromType.Chat) {
            // A non-positive pid is replaced by a fixed default id, so the request below always
            // has an id to use.
            if (mCurPid <= 0) {
                mCurPid = 10000048;
            }
            requestPlaylist(null);
        } else {
            // Resumes paging after the items already held: 45 items give (44 / 30) + 1 = 2, and
            // exactly 30 items give 1.
            int page = 0;
            DuoList lst = DuoPlayer.Video().getPlaylist();
            if (lst != null && lst.size() > 0) {
                page = (lst.size() - 1) / PAGE_SIZE + 1;
            }
            // Returning here skips audio focus and the EventBus registration below, although the
            // player fragment has already been committed.
            if (ListUtils.isEmpty(lst)) {
                finish();
                return;
            }
            setCurPage(page);
            CommonBean book = DuoPlayer.Video().getCurrentBook();
            // Hands the plugin the shared list and keeps the current index, so playback goes on
            // from the item that was already selected.
            getPlugin().setDataList(book, lst, DuoPlayer.Video().getCurrentIndex());
            load();
        }
        audioFocusUtils = new AudioFocusUtils();
        requestAudioFocus();
        // 发送H265视频格式不支持通知
        TTUtils.sendEventH265Fail();
        // Registration comes last and is matched by the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    protected void addVideoView(View videoView) {
        mMainLayout.addView(videoView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The focus-change callback is empty, so a loss of focus does not pause playback here.
     */
    private void requestAudioFocus() {
        if (audioFocusUtils != null) {
            audioFocusUtils.requestAudioFocus(() -> {
            });
        }
    }


    /**
     * Requests the page at mCurPage for mCurPid and passes each response, cached or remote, to
     * dealData.
     */
    protected void requestPlaylist(final String frm) {
        int page = getCurPage();
        DuoUrl url = UrlManager.getList(mCurPid, 15, page, PAGE_SIZE);
        // The page counter advances before the request completes. A failed request moves it back,
        // unless paging has already moved on.
        setCurPage(page + 1);
        // A cached response and a later remote one both go through dealData, and each replaces the
        // plugin list and starts it at index 0.
        RequestPovider.byJson().asyncGet(url, new HttpRequestListener.CacheListener<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject cacheObj) {
                dealData(cacheObj, frm);
            }
        }, true, new HttpRequestListener.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject remoteObj) {
                dealData(remoteObj, frm);
            }
        }, new HttpRequestListener.ErrorListener() {
            @Override
            public void onError(HttpResult res) {
                // For example, with page 2 the counter was set to 3. The error restores 2 only if
                // the counter still reads 3.
                if (getCurPage() == page + 1) {
                    setCurPage(page);
                }
                ToastUtils.showLongToast("请检查网络状态");
            }
        });
    }

    /**
     * Parses the list with the response's cdnhost as server, filters it by pay rules, and gives it
     * to the plugin together with the book parsed from the same JSON.
     */
    private void dealData(JSONObject jObj, String frm) {
        String server = JsonUtils.getString(jObj, "cdnhost", "");
        DuoList<CommonBean> lst = new DuoListParserV4<CommonBean>().parse(jObj, "list",
                CommonBeanParser.getIns(server), new IPredicate<CommonBean>() {
                    @Override
                    public boolean isOk(CommonBean obj) {
                        // When pay is not hidden, every item is kept. Otherwise VIP users drop
                        // items with vip 2 unless vipfree is 1 and buytype is not 2, and other
                        // users keep only vip 0 items; for example vip 2, vipfree 1, buytype 1
                        // stays for a VIP.
                        if (!CheckUtils.isHidePay()) {
                            return true;
                        }
                        if (UserMgr.getIns().isVip()) {
                            return !(obj.vip == 2 && (obj.vipfree != 1 || obj.buytype == 2));
                        }
                        return obj.vip == 0;
                    }
                }, null);
        IVideoPlugin plugin = getPlugin();

        // If parsing throws, the empty bean built here is passed on instead.
        CommonBean book = new CommonBean();
        try {
            book = CommonBeanParser.getIns().parse(jObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty or missing list leaves the plugin's current data and state as they were.
        if (ListUtils.isEmpty(lst)) {
            return;
        }
        plugin.setDataList(book, lst, 0);
        plugin.onStateChanged(PlayState.PREPAREING);
        // Only the chat flow starts playback here; the normal flow calls load() from customCreate.
        if (lst != null && lst.size() != 0 && mFromType == FromType.Chat) {
            load();
        }
    }

    /**
     * Every caller gets the same lazily created plugin, whatever player or source type it passes.
     */
    @Override
    public IVideoPlugin registerMgr(IVideoPlayer videoPlayer, SourceType type) {
        return getPlugin();
    }

    /**
     * customCreate calls this first, so mPlugin is created once and then shared by every later
     * caller.
     */
    private IVideoPlugin getPlugin() {
        if (mPlugin == null) {
            mPlugin = new DuoMvVideoPlugin(this, false, this);
        }
        return mPlugin;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.d(TAG, "onDestroy");
        if (getPlugin() != null) {
            getPlugin().onDestroy();
        }
        // Playback speed is reset when the screen is destroyed.
        SpeedUtils.resetSpeed();
        if (audioFocusUtils != null) {
            audioFocusUtils.abandonAudioFocus();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both events only set a flag; the refresh or exit happens in the next onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayVip(EventPay.EventPayVip event) {
        doRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(EventUserInfo.InfoChanged info) {
        doRefresh();
    }

    private void doRefresh() {
        mNeedRefresh = true;
    }

    /**
     * With neither panel showing, keys act directly. With the list panel showing, Back hides it,
     * Enter or Center selects, and other keys go to the panel. With only the control panel
     * showing, keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        IVideoPlugin plugin = getPlugin();
        if (mDuoPlayerView == null || plugin == null) {
            return super.onKeyDown(keyCode, event);
        } else if (mDuoPlayerView != null && plugin != null && !plugin.isCtrlShow() && !plugin.isCtrlLvShow()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    mDuoPlayerView.playOrPause();
                    return true;
                case KeyEvent.KEYCODE_MENU:
                    plugin.onShowCtrl();
                    // Menu shows the controls but still passes the key to the default handling.
                    return super.onKeyDown(keyCode, event);
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up is not handled and reaches the default handling.
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    plugin.onShowCtrlLv();
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    pre();
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    next();
                    return true;
            }
        } else if (mDuoPlayerView != null && plugin != null && plugin.isCtrlLvShow()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                plugin.onHideCtrlLv();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                plugin.onLvCenterEvent();
            } else {
                plugin.onShowLvKeyEvent();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leaving this empty means no caller, fragments included, can change this screen's
     * orientation.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Orientation requests are ignored
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtils.Ins_Analytics.onPause(this);
        UmengUtils.Ins_Analytics.onPageEnd("youkuvideo");
        // mCurPlayType is set by start(), so the player fragment is paused only after a Melnodex
        // item started.
        if (mCurPlayType == SourceType.Melnodex) {
            mDuoPlayerView.onPagePause();
        }
        if (mPlugin != null) {
            mPlugin.onPagePause();
        }
        UmengUtils.Ins_Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtils.Ins_Analytics.onResume(this);
        UmengUtils.Ins_Analytics.onPageStart("youkuvideo");
        if (mPlugin != null) {
            mPlugin.onPageResume();
        }
        // With the flag set, a VIP user reloads the whole list and any other user leaves. Without
        // it, the screen leaves only if the player reports that a buy-VIP screen was opened.
        boolean back = false;
        boolean needRefreshAll = false;
        if (mNeedRefresh) {
            mNeedRefresh = false;

            if (UserMgr.getIns().isVip()) {
                needRefreshAll = true;
            } else {
                back = true;
            }
        } else {
            back = mDuoPlayerView != null && mDuoPlayerView.isOpenBuyVip();
        }
        if (back) {
            // quit() on the player is preferred, and finish() is used only when no player exists.
            if (null != mDuoPlayerView) {
                mDuoPlayerView.quit();
            } else {
                finish();
            }
            return;
        } else {
            if (needRefreshAll) {
                doTrulyRefresh();
            }
            // needRefreshAll tells the player whether the list has just been reloaded.
            if (mCurPlayType == SourceType.Melnodex) {
                mDuoPlayerView.onPageResume(needRefreshAll);
            }
        }
        UmengUtils.Ins_Analytics.onResume(this);
    }

    /**
     * Clears the shared playlist and fetches the current book's whole list again; the response is
     * handled in dealDataAll.
     */
    private void doTrulyRefresh() {
        IVideoPlugin plugin = mPlugin;
        if (plugin == null) {
            return;
        }
        CurPlaylist playList = DuoPlayer.Video().getPlaylist();
        if (playList != null) {
            playList.clear();
        }
        refreshAll(DuoPlayer.Video().getCurrentBook());
    }

    protected void refreshAll(CommonBean book) {
        if (null == book) {
            return;
        }
        // Asks for page 0 with up to 500 items, so one request stands in for the whole list
        // instead of PAGE_SIZE paging.
        DuoUrl url = UrlManager.getList(book.mRid, 15, 0, 500);
        RequestPovider.byJson().asyncGet(url, null, false, new HttpRequestListener.SimpleRemoteListener<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject remoteObj) {
                dealDataAll(remoteObj);
            }
        }, new HttpRequestListener.ErrorListener() {
            @Override
            public void onError(HttpResult res) {
                ToastUtils.showLongToast("请检查网络状态");
            }
        });
    }


    private void dealDataAll(JSONObject jObj) {
        String server = JsonUtils.getString(jObj, "cdnhost", "");
        // Unlike dealData, no filter is passed here, so every parsed item is appended.
        DuoList<CommonBean> lst = new DuoListParserV4<CommonBean>().parse(jObj, "list", CommonBeanParser.getIns(server), null, null);
        IVideoPlugin plugin = getPlugin();
        if (plugin == null) {
            return;
        }
        plugin.appendList(lst);
        // Playback restarts on DuoPlayer's current chapter once the list is appended.
        load();
    }

    protected void start() {
        start(true);
    }

    /**
     * Non-Melnodex items only show a toast, but mCurPlayType is still updated, so onPause and
     * onResume skip the player fragment.
     */
    protected void start(boolean needReplay) {
        // With no current chapter there is nothing to start, and the plugin state is left
        // unchanged.
        CommonBean item = DuoPlayer.Video().getCurrentChapter();
        if (item == null) {
            return;
        }
        IVideoPlugin plugin = getPlugin();
        // The preparing state is set before the source check, so non-Melnodex items also show it.
        plugin.onStateChanged(PlayState.PREPAREING);
        mCurPlayType = item.mResSrc;
        if (item.mResSrc == SourceType.Melnodex) {
            melnodexStart(item);
            if (mDuoPlayerView != null && plugin != null) {
                plugin.setVideoPlayer(mDuoPlayerView);
            }
        } else {
            ToastUtils.showToast("版本过低不支持此视频，请升级至最新版本");
        }
    }

    protected void load() {
        start();
    }

    /**
     * Requires mDuoPlayerView to be set: it is linked to the plugin, its container is made
     * visible, and then it loads the current chapter's URL.
     */
    private void melnodexStart(CommonBean item) {
        if (null != mDuoPlayerView) {
            getPlugin().setVideoPlayer(mDuoPlayerView);
        } else {
            if (mDuoPlayerView instanceof IVideoPlayer) {
                getPlugin().setVideoPlayer(mDuoPlayerView);
            }
        }
        mDuoPlayrLayout.setVisibility(View.VISIBLE);
        mDuoPlayerView.loadMVUrl();
    }

    /**
     * The plugin is paused before finish() so its own page-pause handling runs first.
     */
    @Override
    public void quit() {
        IVideoPlugin plugin = getPlugin();
        if (plugin != null) {
            plugin.onPagePause();
        }
        finish();
    }

    /**
     * load() plays DuoPlayer's current chapter, so the item returned by getNext is only checked
     * for null. The current player is stopped before the next one starts.
     */
    @Override
    public void next() {
        stop();
        CurPlaylist list = DuoPlayer.Video().getPlaylist();
        if (list != null) {
            CommonBean cur = list.getNext();
            if (cur == null) {
                ToastUtils.showToast("没有下一首了");
            } else {
                load();
            }
        }
    }

    /**
     * The log line shows whether a player was present when stop was requested.
     */
    protected void stop() {
        IVideoPlayer player = mDuoPlayerView;
        AppLog.i("stop", "player " + (player == null));
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void pre() {
        stop();
        CurPlaylist list = DuoPlayer.Video().getPlaylist();
        if (list != null) {
            CommonBean cur = list.getPrev();
            if (cur == null) {
                ToastUtils.showToast("没有上一首了");
            } else {
                load();
            }
        }
    }

    /**
     * Unlike next and pre, this does not stop the player before calling load().
     */
    @Override
    public void replay() {
        CurPlaylist list = DuoPlayer.Video().getPlaylist();
        if (list != null) {
            CommonBean cur = list.getCurBean();
            if (cur == null) {
                ToastUtils.showToast("播放失败，请重试");
            } else {
                load();
            }
        }
    }

    /**
     * Holds the next page number for requestPlaylist; customCreate seeds it and requestPlaylist
     * advances it by one.
     */
    private int mCurPage = 0;

    protected void setCurPage(int page) {
        this.mCurPage = page;
    }

    private int getCurPage() {
        return mCurPage;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This screen sends no play-progress log, so seeks need no record.
     */
    @Override
    public void addSeekPos(int pos) {
    }

    /**
     * The index goes straight to DuoPlayer without a range check here, and load() then plays
     * whatever chapter it selects.
     */
    @Override
    public void playByIndex(int index) {
        DuoPlayer.Video().setIndex(index);
        load();
    }

    /**
     * Reports that no ad is shown on this screen.
     */
    protected boolean initShowAd() {
        return false;
    }
}

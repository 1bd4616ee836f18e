/*
 * Runs a TV video player screen. It reads the launch arguments, embeds a player child fragment
 * with a control overlay plugin above it, and decides where the playlist comes from. Chat and
 * Common launches fetch the list page by page from the server, and a Common launch with an item id
 * keeps fetching pages until it finds that id. Detail launches wait for playFromDetail, and every
 * other launch reuses the playlist already held by DuoPlayer.Video(). Each playback start goes
 * through load(), which plays the current chapter of that shared playlist. A main-thread Handler
 * repeats a VIP play check on a fixed interval, EventBus events flag a refresh that onResume
 * applies, and onKeyDown maps remote keys to player and overlay actions.
 */
package com.melnodex.child.story4tv.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.ListUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.analysis.LogPlayUtils;
import com.melnodex.child.story4tv.base.http.HttpResult;
import com.melnodex.child.story4tv.base.messagemgr.events.EventPay;
import com.melnodex.child.story4tv.base.messagemgr.events.EventPlayNext;
import com.melnodex.child.story4tv.base.messagemgr.events.EventUserInfo;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.DuoConfig;
import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.child.story4tv.data.SourceType;
import com.melnodex.child.story4tv.data.parser.CommonBeanParser;
import com.melnodex.child.story4tv.data.parser.DuoListParserV4;
import com.melnodex.child.story4tv.data.user.UserMgr;
import com.melnodex.child.story4tv.db.DaoDbMgr;
import com.melnodex.child.story4tv.media.data.CurPlaylist;
import com.melnodex.child.story4tv.media.data.PlayState;
import com.melnodex.child.story4tv.media.mgr.DuoPlayer;
import com.melnodex.child.story4tv.network.DuoUrl;
import com.melnodex.child.story4tv.network.HttpRequestListener;
import com.melnodex.child.story4tv.network.RequestPovider;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.child.story4tv.thirdparty.umeng.UMengUtil;
import com.melnodex.child.story4tv.thirdparty.vidoecache.VideoCacheUtils;
import com.melnodex.child.story4tv.view.frg.BaseFragment;
import com.melnodex.child.story4tv.view.frg.DuoMvFrg;
import com.melnodex.child.story4tv.view.frg.DuoMvFrgVc;
import com.melnodex.child.story4tv.view.utils.AudioFocusUtils;
import com.melnodex.child.story4tv.view.utils.CheckUtils;
import com.melnodex.child.story4tv.view.utils.FromType;
import com.melnodex.child.story4tv.view.utils.PlayCheckUtils;
import com.melnodex.child.story4tv.view.utils.SpeedUtils;
import com.melnodex.child.story4tv.view.utils.TTUtils;
import com.melnodex.child.story4tv.view.utils.TxUtils;
import com.melnodex.child.story4tv.view.widget.video.DuoMvVideoPlugin;
import com.melnodex.child.story4tv.view.widget.video.IVideoMgr;
import com.melnodex.child.story4tv.view.widget.video.IVideoPlayer;
import com.melnodex.child.story4tv.view.widget.video.IVideoPlugin;
import com.melnodex.core.delegate.IPredicate;
import com.melnodex.core.utils.JsonUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放页面
 */
public class VideoPlayerFragment extends Fragment implements IVideoMgr {
    /**
     * Log tag for the lifecycle messages below.
     */
    private static final String TAG = "VideoPlayerActivity";

    /**
     * Positions passed in through addSeekPos. doSendLogProg subtracts all of them from the play
     * progress before logging, then clears the list.
     */
    private ArrayList<Integer> mSeekList = new ArrayList<>();
    /**
     * Control overlay, created lazily by getPlugin and handed to the child player through
     * registerMgr.
     */
    private IVideoPlugin mPlugin;

    private FrameLayout mDuoPlayrLayout;

    /**
     * Source of the chapter last passed to start(). onPause and onResume forward to the player
     * only while this is Melnodex.
     */
    private SourceType mCurPlayType = SourceType.Melnodex;

    /**
     * Set in onCreateView to whichever child fragment was chosen, and null before that.
     */
    private IVideoPlayer mDuoPlayerView;

    /**
     * Stays Normal when there are no arguments or the stored ordinal is outside the FromType
     * range.
     */
    protected FromType mFromType = FromType.Normal;

    // 分类id
    protected int mCurPid = 0;
    // 单个video的id
    protected int mPlayRid = 0;
    // 来源
    protected String mFromPath = "";

    /**
     * Copied onto the parent bean that dealData builds for the plugin.
     */
    protected int mRootId = 0;
    private AudioFocusUtils audioFocusUtils;
    /**
     * Items per list page. startPlay also uses it to work out the next page from the current
     * playlist length.
     */
    private final int PAGE_SIZE = 30;

    /**
     * Set by the pay and user-info events and cleared the next time onResume consumes it.
     */
    private boolean mNeedRefresh;
    private static final int HANDLE_CHECK_PLAY = 1;
    /**
     * Bound to the main looper, so the check callbacks, stop() and quit() run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_CHECK_PLAY:
                    // 定时检查是否能播仅限VIP的课程，否则需要暂停
                    PlayCheckUtils.checkPlay(new PlayCheckUtils.OnCheckListener() {
                        @Override
                        public void onSuc() {

                        }

                        @Override
                        public void onFail(boolean isLogout) {
                            // A failed check reports an event, stops playback and shows a dialog
                            // whose action quits the screen.
                            UMengUtil.sendUMengEvent("vip_play_check", "video_timer");
                            stop();
                            PlayCheckUtils.showDialog(getActivity(), isLogout, () -> quit());
                        }
                    });
                    // The message re-posts itself whether the check passed or failed, so the check
                    // repeats every interval until releasePlay removes pending messages.
                    mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_PLAY, PlayCheckUtils.CHECK_TIME_INTERVER);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is cast to RelativeLayout just below, so the layout's root must be a
        // RelativeLayout.
        View decorView = getLayoutInflater().inflate(R.layout.activity_youku_player, null);
        int oldPlayPos = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            int fromType = bundle.getInt("PARAM_FROM", 0);
            // Rejects ordinals outside FromType, so a bad argument leaves the Normal default in
            // place.
            if (fromType >= 0 && fromType < FromType.values().length) {
                mFromType = FromType.values()[fromType];
            }
            mCurPid = bundle.getInt("PARAM_PID", 0);
            mPlayRid = bundle.getInt("PARAM_RID", 0);
            // getString has no default here, so mFromPath becomes null when the argument is
            // missing.
            mFromPath = bundle.getString("PARAM_FR_PATH");
            mRootId = bundle.getInt("PARAM_ROOT_ID", 0);
            // Start position handed to the child player's newInstance, so playback can resume
            // where it stopped.
            oldPlayPos = bundle.getInt("OLD_PLAY_POS", 0);
        }
        boolean isfromDetail = mFromType == FromType.Detail ? true : false;
        // getPlugin later returns this same instance. Index -1 appends the overlay as the last
        // child, so it draws above the layout's other views.
        mPlugin = getPlugin();
        ((RelativeLayout) decorView).addView(mPlugin.getPlugin(), -1, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TxUtils.init();
        TTUtils.init();
        TextView tvPlayer = (TextView) decorView.findViewById(R.id.tv_player);
        BaseFragment baseFragment = null;
        // The cache-backed player is used only when the config allows caching and the user has
        // also switched it on.
        boolean mIsUserVideoCache = DuoConfig.VIDEO_PLAY_CONF.isUseVideoCache() && VideoCacheUtils.isUserOpenState();

        if (mIsUserVideoCache) { //开启视频缓存
            DuoMvFrgVc vcPlayer = DuoMvFrgVc.newInstance(this, isfromDetail, oldPlayPos);
            baseFragment = vcPlayer;
            mDuoPlayerView = vcPlayer;
        } else {
            DuoMvFrg duoPlayer = DuoMvFrg.newInstance(this, isfromDetail, oldPlayPos);
            baseFragment = duoPlayer;
            mDuoPlayerView = duoPlayer;
        }
        // commit() schedules the transaction and does not run it within this call.
        getChildFragmentManager().beginTransaction().replace(R.id.layout_melnodex_player, baseFragment).commit();
        mDuoPlayrLayout = (FrameLayout) decorView.findViewById(R.id.layout_melnodex_player);

        // Chat and Common fetch a fresh list, Detail waits for playFromDetail, and every other
        // type plays the shared playlist as it is.
        if (mFromType == FromType.Chat || mFromType == FromType.Common) {
            if (mCurPid <= 0) {
                // Fallback category id used when a Chat or Common launch has no positive pid.
                int RC_CHAT = 10000048;
                mCurPid = RC_CHAT;
            }
            requestPlaylist(null);
        } else if (mFromType != FromType.Detail) {

            startPlay();
        }
        // Focus is requested with an empty callback, so a focus change triggers nothing in this
        // class.
        audioFocusUtils = new AudioFocusUtils();
        requestAudioFocus();


        TTUtils.sendEventH265Fail();
        // Pairs with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        //启动定时检查是否能播仅限VIP的课程，否则需要暂停
        startPlayCheck();
        return decorView;
    }

    private void startPlayCheck() {
        // Clearing the queue first keeps only one check chain running. Passing null removes every
        // message and callback on this handler.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_PLAY, PlayCheckUtils.CHECK_TIME_INTERVER);
    }

    private void startPlay() {
        DuoList playlist = DuoPlayer.Video().getPlaylist();
        int pageIndex = 0;
        if (playlist != null && playlist.size() > 0) {
            // Counts pages already held, rounded up, as the next page to fetch. With PAGE_SIZE 30,
            // 30 items give 29/30+1 = 1 and 31 items give 30/30+1 = 2.
            pageIndex = (playlist.size() - 1) / PAGE_SIZE + 1;
        }
        // An empty or null playlist closes the host activity instead of showing an empty player.
        if (ListUtils.isEmpty(playlist)) {
            getActivity().finish();
            return;
        }
        setCurPage(pageIndex);
        CommonBean parent = DuoPlayer.Video().getCurrentBook();
        // The overlay shows the whole shared list, positioned at the playlist's current index.
        getPlugin().setDataList(parent, playlist, DuoPlayer.Video().getCurrentIndex());
        load();// 发起播放URL请求，当前播放课程
    }

    /**
     * 清空旧的数据，重新播放
     */
    public void playFromDetail(CommonBean parent, DuoList<CommonBean> list, int chapterIndex) {
        // Replaces the shared playlist. Playback starts only if the new list has a current item.
        DuoPlayer.Video().setPlaylist(parent, list, chapterIndex);
        if (DuoPlayer.Video().getPlaylist().getCurBean() != null) {
            startPlay();
        }
    }


    private void requestAudioFocus() {
        if (audioFocusUtils != null) {
            //请求焦点
            audioFocusUtils.requestAudioFocus(() -> {
            });
        }
    }

    /**
     * 拉取播放列表
     */
    protected void requestPlaylist(final String frm) {
        int pageIndex = getCurPage();
        DuoUrl reqUrl = UrlManager.getList(mCurPid, 15, pageIndex, PAGE_SIZE);
        // The page counter moves forward before the response arrives. A request that fails moves
        // it back, unless paging has already moved on.
        setCurPage(pageIndex + 1);
        // The cache listener and the remote listener both go to dealData, so every delivered
        // response, cached or remote, is processed in full.
        RequestPovider.byJson().asyncGet(reqUrl, new HttpRequestListener.CacheListener<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject re) {
                dealData(re, frm);
            }
        }, true, new HttpRequestListener.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject re) {
                dealData(re, frm);
            }

            @Override
            public void onRemoteStart() {
            }
        }, new HttpRequestListener.ErrorListener() {

            @Override
            public void onError(HttpResult re) {
                // For example, a failed page-2 request sets the counter back to 2 only if it still
                // reads 3.
                if (getCurPage() == pageIndex + 1) {
                    setCurPage(pageIndex);
                }
                ToastUtils.showLongToast("请检查网络状态");
            }
        });
    }

    /**
     * 处理列表数据
     */
    private void dealData(JSONObject re, String frm) {
        String coverPrePath = JsonUtils.getString(re, "cdnhost", "");
        // Filters items. When paid content is hidden, non-VIP users keep only vip 0 items. VIP
        // users drop vip 2 items unless vipfree is 1 and buytype is not 2, so vip 2, vipfree 1,
        // buytype 1 is kept and buytype 2 is dropped. Otherwise every item is kept.
        DuoList<CommonBean> listData = new DuoListParserV4<CommonBean>().parse(re, "list",
                CommonBeanParser.getIns(coverPrePath), new IPredicate<CommonBean>() {
                    @Override
                    public boolean isOk(CommonBean item) {
                        if (CheckUtils.isHidePay()) {
                            if (!UserMgr.getIns().isVip()) {
                                return item.vip == 0;
                            } else {
                                return !(item.vip == 2 && (item.vipfree != 1 || item.buytype == 2));
                            }
                        } else {
                            return true;
                        }
                    }
                }, null);
        IVideoPlugin plugin = getPlugin();
        // Starts from an empty bean, so a parse failure still gives a non-null parent, but one
        // without mFrPath and mRootId.
        CommonBean bean = new CommonBean();
        try {
            bean = CommonBeanParser.getIns(coverPrePath).parse(re);
            bean.mFrPath = mFromPath;
            bean.mRootId = mRootId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty filtered page returns before the plugin is touched, so no playback starts and
        // no further page is requested.
        if (ListUtils.isEmpty(listData)) {
            return;
        }
        // Replaces the plugin's list with this page, starting at index 0. The id search below may
        // move the shared index.
        plugin.setDataList(bean, listData, 0);
        plugin.onStateChanged(PlayState.PREPAREING);
        // A Chat source, or a Common source without a positive id, plays from index 0. A Common
        // source with a positive id looks for that id first.
        if (listData != null && listData.size() != 0) {
            if (!isFromCommon()) {
                load();
            } else if (isFromCommon()) {
                int len = listData.size();
                boolean isFindRid = false;
                for (int i = 0; i < len; i++) {
                    if (mPlayRid == listData.get(i).mRid) {
                        DuoPlayer.Video().setIndex(i);
                        load();
                        isFindRid = true;
                        break;
                    }
                }

                if (!isFindRid) {//如果当前页没有该ID 需要去找下一页
                    // The counter already points at the following page, so loadMore continues the
                    // search there.
                    loadMore(frm, false);
                }
            }
        }
    }

    private boolean isFromCommon() {
        // True only for a Common launch with a positive item id. Only then do the pages get
        // searched for that id.
        return mFromType == FromType.Common && mPlayRid > 0;
    }

    /**
     * 加载更多
     */
    public void loadMore(final String frm, final boolean fromHide) {
        // Shares mCurPage with requestPlaylist. A search that ends on page 2 leaves the counter at
        // 3.
        int pageIndex = getCurPage();
        DuoUrl reqUrl = UrlManager.getList(mCurPid, 15, pageIndex, PAGE_SIZE);
        setCurPage(pageIndex + 1);
        RequestPovider.byJson().asyncGet(reqUrl, new HttpRequestListener.CacheListener<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject re) {
                appendData(re, frm, fromHide);
            }
        }, true, new HttpRequestListener.SimpleRemoteListener<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject re) {
                appendData(re, frm, fromHide);
            }
        }, new HttpRequestListener.ErrorListener() {

            @Override
            public void onError(HttpResult re) {
                // As with an empty page, the id search ends and the item at the current index plays.
                if (getCurPage() == pageIndex + 1) {
                    setCurPage(pageIndex);
                }
                load();
            }
        });
    }

    private void appendData(JSONObject re, String frm, boolean fromHide) {
        String coverPrePath = JsonUtils.getString(re, "cdnhost", "");
        DuoList<CommonBean> appendList = new DuoListParserV4<CommonBean>().parse(re, "list",
                CommonBeanParser.getIns(coverPrePath), new IPredicate<CommonBean>() {
                    @Override
                    public boolean isOk(CommonBean item) {
                        if (CheckUtils.isHidePay()) {
                            if (!UserMgr.getIns().isVip()) {
                                return item.vip == 0;
                            } else {
                                return !(item.vip == 2 && (item.vipfree != 1 || item.buytype == 2));
                            }
                        } else {
                            return true;
                        }
                    }
                }, null);
        JsonUtils.getInt(re, "hasmore", 0);
        int oldSize = 0;
        // Length before appending, used to offset the match. With 30 items held and a match at
        // position 4 of the new page, the shared index becomes 34.
        if (DuoPlayer.Video().getPlaylist() != null) {
            oldSize = DuoPlayer.Video().getPlaylist().size();
        }
        IVideoPlugin plugin = getPlugin();
        if (plugin == null) {
            return;
        }
        // An empty or unparsable page ends the search and plays the item at the current index.
        if (appendList == null || appendList.size() == 0) {
            load();
            return;
        }
        // Pages are appended here only while a Common id search is running.
        if (isFromCommon()) {
            int tempIndex = -1;
            int len = appendList.size();

            for (int i = 0; i < len; i++) {
                CommonBean video = appendList.get(i);
                if (mPlayRid == video.mRid) {
                    tempIndex = i;
                    break;
                }
            }

            if (tempIndex != -1) {//如果当前页面有该ID
                appendList.setHasMore(false);
                plugin.appendList(appendList);
                DuoPlayer.Video().setIndex(oldSize + tempIndex);
                load();
            } else {
                plugin.appendList(appendList);
                // Each miss appends the page and requests the next one. The chain ends on a match,
                // an empty page or a request error.
                loadMore(frm, false);
            }
        }
    }


    @Override
    public IVideoPlugin registerMgr(IVideoPlayer vPlayer, SourceType sType) {
        // Child players call this to get the shared overlay. Both arguments are ignored.
        return getPlugin();
    }

    /**
     * 获取插件
     */
    private IVideoPlugin getPlugin() {
        // Created on first use with getActivity(), so the first call must come after the fragment
        // is attached.
        if (mPlugin == null) {
            boolean isfromDetail = mFromType == FromType.Detail ? true : false;
            mPlugin = new DuoMvVideoPlugin(getActivity(), isfromDetail,this);
        }
        return mPlugin;
    }

    @Override
    public void onDestroy() {
        // Destroys the overlay, resets speed, releases audio focus, unregisters from the bus and
        // cancels the check chain.
        super.onDestroy();
        AppLog.d(TAG, "onDestroy");
        if (getPlugin() != null)
            getPlugin().onDestroy();
        SpeedUtils.resetSpeed();
        if (audioFocusUtils != null)
            audioFocusUtils.abandonAudioFocus();
        EventBus.getDefault().unregister(this);
        releasePlay();
    }

    private void releasePlay() {
        PlayCheckUtils.release();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayVip(EventPay.EventPayVip event) {
        // Events only set a flag. The refresh or quit happens on the next onResume.
        doRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(EventUserInfo.InfoChanged event) {
        doRefresh();
    }

    private void doRefresh() {
        mNeedRefresh = true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        IVideoPlugin plugin = getPlugin();
        // With neither overlay showing, keys act on the player directly. Handled keys return true
        // and all other keys return false, so the caller can fall back.
        if (mDuoPlayerView != null && plugin != null && !plugin.isCtrlShow() && !plugin.isCtrlLvShow()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mDuoPlayerView == null)
                        return false;
                    mDuoPlayerView.quit();
                    break;
                case KeyEvent.KEYCODE_MENU:
                    plugin.onShowCtrl();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    plugin.onShowCtrlLv();
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    mDuoPlayerView.playOrPause();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    pre();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    next();
                    break;
                default:
                    return false;
            }
            return true;
        } else if (mDuoPlayerView != null && plugin != null && plugin.isCtrlLvShow()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    plugin.onHideCtrlLv();
                    return true;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    plugin.onLvCenterEvent();
                    break;
                default:
                    plugin.onShowLvKeyEvent();
                    break;
            }
        }
        return false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The player is paused only for Melnodex sources. The overlay is always paused.
        if (mCurPlayType == SourceType.Melnodex) {
            mDuoPlayerView.onPagePause();
        }

        if (mPlugin != null) {
            mPlugin.onPagePause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the host has flagged the screen for finishing, resume does nothing.
        if (mIsNeedFinish) {
            return;
        }
        if (mPlugin != null) {
            mPlugin.onPageResume();
        }

        boolean isQuit = false;
        boolean isRefresh = false;
        // After a pay or user event, a non-VIP user quits, while a VIP user gets a refetched list
        // and a refresh resume. Without an event, the screen quits if the player reports that the
        // buy-VIP page was opened.
        if (mNeedRefresh) {
            isQuit = mNeedRefresh;
            mNeedRefresh = false;
            if (UserMgr.getIns().isVip()) {
                isQuit = false;
                isRefresh = true;
                doTrulyRefresh();
            }
        } else {
            if (mDuoPlayerView != null && mDuoPlayerView.isOpenBuyVip()) {
                isQuit = true;
            }
        }

        if (isQuit) {
            if (mDuoPlayerView != null) {
                // Quits through the player when one exists. Otherwise it finishes the host
                // activity directly.
                mDuoPlayerView.quit();
            } else {
                getActivity().finish();
            }
        } else {
            if (mCurPlayType == SourceType.Melnodex) {
                mDuoPlayerView.onPageResume(isRefresh);
            }
        }
    }

    private void doTrulyRefresh() {
        if (mPlugin == null) {
            return;
        }
        CurPlaylist playList = DuoPlayer.Video().getPlaylist();
        if (playList != null) {
            // Clears the list first, so the append in dealDataAll rebuilds it from empty.
            playList.clear();
        }
        CommonBean curBook = DuoPlayer.Video().getCurrentBook();
        refreshAll(curBook);
    }

    protected void refreshAll(CommonBean pBean) {
        if (pBean == null) {
            return;
        }
        int pageIndex = 0;
        // Requests page 0 with up to 500 items under the current book's id rather than mCurPid.
        // There is no cache listener, and dealDataAll applies no filter.
        DuoUrl reqUrl = UrlManager.getList(pBean.mRid, 15, pageIndex, 500);
        RequestPovider.byJson().asyncGet(reqUrl, null, false, new HttpRequestListener.SimpleRemoteListener<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject re) {
                dealDataAll(re);
            }
        }, new HttpRequestListener.ErrorListener() {

            @Override
            public void onError(HttpResult re) {
                ToastUtils.showLongToast("请检查网络状态");
            }
        });
    }

    private void dealDataAll(JSONObject re) {
        String coverPrePath = JsonUtils.getString(re, "cdnhost", "");
        DuoList<CommonBean> listData = new DuoListParserV4<CommonBean>().parse(re, "list",
                CommonBeanParser.getIns(coverPrePath), null, null);
        IVideoPlugin plugin = getPlugin();
        if (plugin == null) {
            return;
        }
        // Appends the refetched items, then plays whatever the playlist reports as current.
        plugin.appendList(listData);
        load();
    }

    protected void start() {
        start(true);
    }

    /**
     * 播放当前章节
     */
    protected void start(boolean usePlayer) {
        // Does nothing when the playlist has no current chapter.
        final CommonBean melnodexBeanData = DuoPlayer.Video().getCurrentChapter();
        if (melnodexBeanData == null) {
            return;
        }

        IVideoPlugin plugin = getPlugin();
        plugin.onStateChanged(PlayState.PREPAREING);
        // The source type is stored before the check, because onPause and onResume only drive the
        // player for Melnodex sources.
        mCurPlayType = melnodexBeanData.mResSrc;
        // Only Melnodex sources are played. Any other source shows an upgrade toast and nothing
        // starts.
        if (mCurPlayType == SourceType.Melnodex) {
            melnodexStart(melnodexBeanData);
            if (mDuoPlayerView != null) {
                plugin.setVideoPlayer(mDuoPlayerView);
            }
        } else {
            ToastUtils.showToast("版本过低不支持此视频，请升级至最新版本");
        }
    }

    /**
     * 播放当前项
     */
    protected void load() {
        start();
    }

    private void melnodexStart(final CommonBean bean) {
        // Records the chapter in history together with its parent book before the URL is loaded.
        DaoDbMgr.Ins().getHisDbHelper().insertVideo(bean, DuoPlayer.Video().getCurrentBook());
        if (mDuoPlayerView != null) {
            IVideoPlugin plugin = getPlugin();
            plugin.setVideoPlayer(mDuoPlayerView);
        } else if (mDuoPlayerView instanceof IVideoPlayer) {
            IVideoPlugin plugin = getPlugin();
            plugin.setVideoPlayer(mDuoPlayerView);
        }
        // The player container is made visible before the player requests the video URL.
        mDuoPlayrLayout.setVisibility(View.VISIBLE);

        mDuoPlayerView.loadMVUrl();
    }

    @Override
    public void quit() {
        // Progress is logged before the overlay pauses and the host activity finishes.
        doSendLogProg();
        final IVideoPlugin plugin = getPlugin();
        if (plugin != null) {
            plugin.onPagePause();
        }
        getActivity().finish();
    }

    @Override
    public void addSeekPos(int pos) {
        if (mSeekList != null) {
            mSeekList.add(pos);
        }
    }

    /**
     * Subtracts the recorded seek positions from the progress. Example: progress 90000 with seeks
     * 20000 and 10000 leaves 60000, logged as 60 against duration/1000. Nothing is logged unless
     * the result is positive and a chapter exists.
     */
    private void doSendLogProg() {
        if (mDuoPlayerView != null) {
            int playPos = mDuoPlayerView.getPlayProgress();
            if (mSeekList != null && mSeekList.size() > 0) {
                for (Integer seek : mSeekList) {
                    playPos -= seek;
                }
                mSeekList.clear();
            }
            if (DuoPlayer.Video().getCurrentChapter() != null && playPos > 0) {
                LogPlayUtils.logPlayProgress(playPos / 1000, mDuoPlayerView.getDuration() / 1000);
            }

        }
    }

    @Override
    public void next() {
        // Stopping first logs the progress of the item being left.
        stop();
        CurPlaylist list = DuoPlayer.Video().getPlaylist();
        if (list == null) {
            return;
        }
        // When the playlist has a next item, a play-next event is posted and load() starts
        // whatever item the playlist then reports as current.
        if(list.getNext()==null){
            ToastUtils.showToast("没有下一首了");
        }else{
            EventBus.getDefault().post(new EventPlayNext());
            load();
        }
    }

    /**
     * Progress is logged before the player is stopped. With no player, nothing happens.
     */
    protected void stop() {
        IVideoPlayer player = mDuoPlayerView;
        AppLog.i("stop", "player " + (player == null));
        if (player != null) {
            doSendLogProg();
            player.stop();
        }
    }

    @Override
    public void pre() {
        stop();
        CurPlaylist list = DuoPlayer.Video().getPlaylist();
        if (list == null) {
            return;
        }
        // The previous item plays only when the playlist reports one. Otherwise a toast is shown.
        if(list.getPrev()==null){
            ToastUtils.showToast("没有上一首了");
        }else{
            load();
        }
    }

    @Override
    public void replay() {
        // Unlike next and pre, replay does not stop the player or log progress first.
        CurPlaylist list = DuoPlayer.Video().getPlaylist();
        if (list == null) {
            return;
        }
        if(list.getCurBean()==null){
            ToastUtils.showToast("播放失败，请重试");
        }else{
            load();
        }
    }

    @Override
    public void playByIndex(int index) {
        // Sets the shared index, then plays that item.
        DuoPlayer.Video().setIndex(index);
        load();
    }

    /**
     * Next page to request. It starts at 0, moves forward with each list request, and is set by
     * startPlay from the playlist length.
     */
    private int mCurPage = 0;

    protected void setCurPage(int pageIndex) {
        mCurPage = pageIndex;
    }

    private int getCurPage() {
        return mCurPage;
    }

    /**
     * Returns 0 when no player exists.
     */
    public int getPlayPosition() {
        int position = 0;
        if (mDuoPlayerView != null) {
            position = mDuoPlayerView.getPlayProgress();
        }
        return position;
    }

    public void requestFocus() {
        if (mDuoPlayerView != null) {
            mDuoPlayerView.requestFocus();
        }

        if (mPlugin != null) {
            mPlugin.requestFocus();
        }
    }

    /**
     * Set by the host. While true, onResume does nothing.
     */
    private boolean mIsNeedFinish = false;
    public void setNeedFinish(boolean needFinish) {
        mIsNeedFinish = needFinish;
    }
}

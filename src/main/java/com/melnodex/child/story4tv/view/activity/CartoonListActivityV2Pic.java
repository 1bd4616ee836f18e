/*
 * Shows one cartoon series on a TV screen: a header with cover, title, counts, a score line and a
 * description, a paged episode grid, and a row of ten-episode range chips that steers the grid.
 * onCreate reads the series bean and options from the Intent, binds the header, sets up both
 * lists, then calls requestData. dealData fills the grid and, when mParentBean is still null and
 * page 1 arrives, builds the bean that playback and favouriting use. EventBus events update the
 * episode title or set a refresh flag that onResume acts on. In search-VIP mode a buy button
 * replaces the full-screen button.
 */
package com.melnodex.child.story4tv.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentActivity;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.DensityUtils;
import com.melnodex.base.utils.ListUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story4tv.App;
import com.melnodex.child.story4tv.AppContext;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.http.HttpResult;
import com.melnodex.child.story4tv.base.messagemgr.events.EventColl;
import com.melnodex.child.story4tv.base.messagemgr.events.EventPay;
import com.melnodex.child.story4tv.base.messagemgr.events.EventPlayNext;
import com.melnodex.child.story4tv.base.messagemgr.events.EventUserInfo;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.child.story4tv.data.parser.CommonBeanParser;
import com.melnodex.child.story4tv.data.parser.DuoListParserV4;
import com.melnodex.child.story4tv.data.parser.IDuoListParser;
import com.melnodex.child.story4tv.data.user.UserMgr;
import com.melnodex.child.story4tv.db.DaoDbMgr;
import com.melnodex.child.story4tv.media.mgr.DuoPlayer;
import com.melnodex.child.story4tv.network.DuoUrl;
import com.melnodex.child.story4tv.network.HttpRequestListener;
import com.melnodex.child.story4tv.network.RequestPovider;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.child.story4tv.pay.DuoBuyUtils;
import com.melnodex.child.story4tv.view.adapter.VideoCartoonAdapter;
import com.melnodex.child.story4tv.view.adapter.VideoCollAdapter;
import com.melnodex.child.story4tv.view.utils.FormatUtils;
import com.melnodex.child.story4tv.view.utils.ImageLoaderUtils;
import com.melnodex.core.delegate.IPredicate;
import com.melnodex.core.utils.JsonUtils;
import com.melnodex.core.utils.StringUtil;
import com.melnodex.ui.utils.MultiOperationUtils;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CartoonListActivityV2Pic extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = "CartoonListActivityV2Pic";

    private TvRecyclerView mRv;
    private VideoCartoonAdapter mAdapter;

    private VideoCollAdapter mVideoCollAdapter;
    private TvRecyclerView mVideoCollRv;

    private ImageView mIvTagVip;
    private TextView mTvTitle;
    private TextView mTvCurTitle;
    private TextView tvPlayCnt;
    private TextView tvTracks;
    private TextView tvScore;
    private TextView tvDesc;
    private TextView tvColl;
    private ImageView ivFull;
    private TextView tvFull;

    private TextView tvVip;
    private View mVVip;

    private ImageView mIvCover;
    private ImageView mIvCoverPlay;

    /**
     * Created lazily by getParser and reused for every page that requestData loads.
     */
    private IDuoListParser<CommonBean> mListParser;
    private String mFromPath;
    private int mRootId;
    /**
     * PAGE_SIZE is the item count per paged request. INTERVAL is the episode count per range chip,
     * so a grid position maps to chip position / INTERVAL, e.g. 37 maps to chip 3 ("31-40").
     */
    private final int PAGE_SIZE = 30;
    private final int INTERVAL = 10;
    /**
     * Index of the next page to request. requestData advances it when it sends, the error path
     * rolls it back, and doTrulyRefresh resets it to 0.
     */
    private int mCurPage = 0;

    /**
     * Replaced by the bean's mRid when that is positive. It is used both for the paged list
     * request and for the favourite lookup.
     */
    private int mCurPid = 0;
    private boolean mIsDesOpen = false;
    /**
     * True while a range chip was the last selection. Every other focus or selection handler
     * clears it, and dealData then scrolls the grid to that chip's first episode after a page
     * loads.
     */
    private boolean mIsCollRvHasFocus = false;

    private Group mGroupView;
    private ConstraintLayout mVContainer;
    private View mVSearchVipContainer;
    private TextView mTvSearchVip;
    private View mVFull;

    private CommonBean mParentBean;


    private static final String PARAM_BEAN = "PARAM_BEAN";
    private static final String PARAM_ISFROM_SEARCH_VIP = "PARAM_ISFROM_SEARCH_VIP";
    private static final String PARAM_PLAY_RID = "PARAM_PLAY_RID";

    /**
     * Opens the screen with search-VIP mode off and no episode to scroll to.
     */
    public static void start(Activity context, CommonBean parent, String fromPath, int rootId) {
        start(context, parent, fromPath, rootId, false, -1);
    }

    /**
     * fromPath and rootId are written into the caller's bean before it is parceled. An empty path
     * or a rootId of 0 or less leaves the bean's own values in place. A playRid of -1 means no
     * target episode.
     */
    public static void start(Activity context, CommonBean parent, String fromPath, int rootId, boolean isFrmSearchVip, int playRid) {
        Intent intent = new Intent(context, CartoonListActivityV2Pic.class);
        if (!TextUtils.isEmpty(fromPath)) {
            parent.mFrPath = fromPath;
        }
        if (rootId > 0) {
            parent.mRootId = rootId;
        }
        intent.putExtra(PARAM_ISFROM_SEARCH_VIP, isFrmSearchVip);
        intent.putExtra(PARAM_PLAY_RID, playRid);
        intent.putExtra(PARAM_BEAN, parent);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartoon_list_v2pic);
        Intent intent = getIntent();
        // This default is kept when the Intent has no bean or the bean's mRid is not positive.
        mCurPid = 10000224;
        CommonBean header = null;
        if (intent != null) {
            header = intent.getParcelableExtra(PARAM_BEAN);
            if (header != null && header.mRid > 0) {
                mCurPid = header.mRid;
            }
            if (header != null && !TextUtils.isEmpty(header.mFrPath)) {
                mFromPath = header.mFrPath;
            }
            if (header != null && header.mRootId > 0) {
                mRootId = header.mRootId;
            }
            // Must be read before initView, which checks it to swap the full-screen button for the
            // buy button.
            mIsFromSearchVip = intent.getBooleanExtra(PARAM_ISFROM_SEARCH_VIP, false);
            mPlayRid = intent.getIntExtra(PARAM_PLAY_RID, -1);
        }
        // initView must run first because updateColl and bindHeader write to its views. bindHeader
        // gets false here because mVideoCollAdapter does not exist until initRvColl runs, so the
        // chips are built later from the server's bean.
        initView();
        updateColl();
        if (header != null) {
            bindHeader(header, false);
        }
        initRvColl();
        initRvVideo();
        // The counter starts at 0, so page 0 passes the gate in requestData and the first page is
        // fetched.
        requestData(0);
        // Registered after the views and lists exist; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private int getCurPage() {
        return mCurPage;
    }

    protected void setCurPage(int curPage) {
        mCurPage = curPage;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayNext(EventPlayNext next) {
        // The player's index is zero-based, so 1 is added for display, e.g. index 4 of a
        // 52-episode series shows episode 5 of 52.
        int index = DuoPlayer.Video().getCurrentIndex();
        if (mTvCurTitle != null && mParentBean != null) {
            mTvCurTitle.setText(String.format(getResources().getString(R.string.cartoon_list_play_index), index+1, mParentBean.mChildNum));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayVip(EventPay.EventPayVip vip) {
        // Only marks the screen stale. The reload waits for onResume, so the same path serves both
        // this event and a user-info change.
        doRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(EventUserInfo.InfoChanged changed) {
        doRefresh();
    }

    /**
     * mNeedRefresh is set by the pay and user events. mIsOpenBuyVipFromSearch is set when the
     * search buy button opens the purchase page. mPlayRid is the rid of an episode to scroll to,
     * or -1 for none.
     */
    private boolean mNeedRefresh;
    private boolean mIsOpenBuyVipFromSearch;
    private boolean mIsFromSearchVip;
    private int mPlayRid = -1;

    private void doRefresh() {
        mNeedRefresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared even if the user is still not VIP, so that event is dropped rather
        // than retried.
        if (mNeedRefresh) {
            mNeedRefresh = false;
            if (UserMgr.getIns().isVip()) {
                // Once the user is VIP in search mode, the normal full-screen button comes back
                // and takes focus. The target rid is dropped so the reload does not chase an
                // episode.
                if (mIsFromSearchVip) {
                    mIsFromSearchVip = false;
                    mVFull.setVisibility(View.VISIBLE);
                    mVSearchVipContainer.setVisibility(View.GONE);
                    mVFull.requestFocus();
                    mPlayRid = -1;
                }
                doTrulyRefresh();
            }
        } else {
            // Returned from the purchase page opened by search without buying VIP
            if (mIsOpenBuyVipFromSearch && !UserMgr.getIns().isVip()) finish();
        }
        // Cleared on every resume, so the finish check applies only to the first return after
        // opening the purchase page.
        mIsOpenBuyVipFromSearch = false;
    }

    private void doTrulyRefresh() {
        // With the counter back at 0, any later paging through requestData starts again from the
        // first page.
        setCurPage(0);
        // Reloads this page's collection, fetching up to 500 items in one request instead of paging.
        refreshAll(mParentBean);
    }

    /**
     * Does nothing until mParentBean is built. The request uses that bean's mRid, not mCurPid.
     */
    protected void refreshAll(CommonBean parent) {
        if (parent == null) {
            return;
        }
        DuoUrl url = UrlManager.getList(parent.mRid, 15, 0, 500);
        RequestPovider.byJson().asyncGet(url, null, false, new HttpRequestListener.SimpleRemoteListener<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject jsonObject) {
                dealDataAll(jsonObject);
            }
        }, new HttpRequestListener.ErrorListener() {
            @Override
            public void onError(HttpResult re) {
                ToastUtils.showLongToast("请检查网络状态");
            }
        });
    }

    /**
     * Uses a fresh parser and the same VIP filter as dealData, and replaces the whole grid in one
     * step. Neither the header nor the chips are rebound. An empty result closes the screen.
     */
    private void dealDataAll(JSONObject jsonObject) {
        String cdnhost = JsonUtils.getString(jsonObject, "cdnhost", "");
        IDuoListParser<CommonBean> parser = new DuoListParserV4<>();
        DuoList<CommonBean> list = parser.parse(jsonObject, "list", CommonBeanParser.getIns(cdnhost), new IPredicate<CommonBean>() {
            @Override
            public boolean isOk(CommonBean bean) {
                // An item is dropped only when payment is hidden and it is vip 2 without free
                // access, e.g. vip 2 with vipfree 0, or vip 2 with buytype 2. An item with vip 2,
                // vipfree 1 and buytype 1 is kept.
                return App.IS_SHOW_PAY || (!(bean.vip == 2 && (bean.vipfree != 1 || bean.buytype == 2)));
            }
        }, null);
        mRv.finishLoadMore();
        mRv.setHasMoreData(list.HasMore());
        if (ListUtils.isEmpty(list)) {
            finish();
            return;
        }
        mAdapter.setNewData(list);
    }

    protected void requestData(int page) {
        AppLog.e(TAG, "requestData():" + page);
        // The page argument only gates the call; the page actually requested is the counter's.
        // Example: with the counter at 1, requestData(1) fetches page 1, while requestData(2)
        // returns without a request.
        final int cur = getCurPage();
        if (cur < page) {
            return;
        }
        AppLog.e(TAG, "requestData(): 真正开始请求了");
        DuoUrl url = UrlManager.getList(mCurPid, 15, cur, PAGE_SIZE);
        // Advanced before the reply arrives, so repeated load-more calls do not fetch the same
        // page twice. An error moves the counter back.
        setCurPage(cur + 1);
        RequestPovider.byJson().asyncGet(url, new HttpRequestListener.CacheListener<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject jsonObject) {
                // Both the cached reply and the remote reply go through dealData, so one request
                // can fill the grid twice.
                dealData(jsonObject);
            }
        }, true, new HttpRequestListener.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject jsonObject) {
                dealData(jsonObject);
            }

            @Override
            public void onRemoteStart() {

            }
        }, new HttpRequestListener.ErrorListener() {
            @Override
            public void onError(HttpResult re) {
                // The load-more indicator always ends. The counter is rolled back only if no later
                // request moved it, e.g. sending page 2 sets it to 3, and an error restores 2 only
                // while it is still 3.
                mRv.finishLoadMore();
                if (getCurPage() == cur + 1) {
                    setCurPage(cur);
                }
            }
        });
    }

    private void dealData(JSONObject jsonObject) {
        DuoList<CommonBean> list = new DuoList<>();
        // Stays 1 when the reply has no "list" key, so such a reply can still build the header.
        int page = 1;
        String cdnhost = JsonUtils.getString(jsonObject, "cdnhost", "");
        if (jsonObject.has("list")) {
            list = getParser().parse(jsonObject, "list", CommonBeanParser.getIns(cdnhost), new IPredicate<CommonBean>() {
                @Override
                public boolean isOk(CommonBean bean) {
                    return App.IS_SHOW_PAY || (!(bean.vip == 2 && (bean.vipfree != 1 || bean.buytype == 2)));
                }
            }, null);
            page = list.getCurPage();
        }

        if (mParentBean == null && page == 1) {
            // Assigned before the try, so a JSONException leaves a blank non-null bean and the
            // header is never built again. A successful parse replaces the Intent's bean, keeps
            // the route values, and builds the chips from mChildNum.
            mParentBean = new CommonBean();
            try {
                mParentBean = CommonBeanParser.getIns(cdnhost).parse(jsonObject);
                mParentBean.mFrPath = mFromPath;
                mParentBean.mRootId = mRootId;
                bindHeader(mParentBean, true);
                mAdapter.setPBean(mParentBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mRv.finishLoadMore();
        // Set before the empty check, so an empty page also ends further load-more.
        mRv.setHasMoreData(list.HasMore());
        if (ListUtils.isEmpty(list)) {
            return;
        }
        if (mPlayRid > 0) {
            // Size is taken before adding this page (0 when page one replaces the list), to turn
            // the index within the page into an adapter position.
            int size = (page == 1 || ListUtils.isEmpty(mAdapter.getData())) ? 0 : mAdapter.getData().size();
            if (page == 1) {
                mAdapter.setNewData(list);
            } else {
                mAdapter.addData2(list);
            }
            int targetIndex = -1;
            // Only this page is searched. Example: 30 items already loaded and the target at index
            // 5 of this page gives grid position 35, and the chips scroll to 3.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).mRid == mPlayRid) {
                    targetIndex = i;
                    break;
                }
            }
            if (targetIndex >= 0 && targetIndex < list.size()) {
                int position = size + targetIndex;
                // Posted so the scroll runs after the grid has taken the new items.
                mRv.post(() -> {
                    mRv.smoothScrollToPosition(position);
                    mVideoCollRv.scrollToPosition(position / INTERVAL);
                });
            } else {
                // Target episode not in this page yet, keep loading
                requestData(page);
            }
        } else {
            if (page == 1) {
                mAdapter.setNewData(list);
            } else {
                mAdapter.addData2(list);
            }
            if (mIsCollRvHasFocus) {
                int defaultPosition = mVideoCollRv.getSelectedPosition();
                // Example: with chip 2 selected, the grid scrolls to position 20, the first
                // episode of "21-30".
                mRv.smoothScrollToPositionWithOffset(defaultPosition * INTERVAL, 0);
            }
        }

    }

    protected IDuoListParser<CommonBean> getParser() {
        if (mListParser == null) {
            mListParser = new DuoListParserV4<>();
        }
        return mListParser;
    }

    private void bindHeader(CommonBean parent, boolean initColl) {
        mTvTitle.setText(parent.mName);
        // The play count goes through FormatUtils before the fixed suffix is appended.
        tvPlayCnt.setText(FormatUtils.getLisCount(parent.mPlayCount) + "次播放");
        if (DuoBuyUtils.getVipIcVisibility(parent) == View.VISIBLE) {
            mIvTagVip.setVisibility(View.VISIBLE);
            mVVip.setVisibility(View.VISIBLE);
        } else {
            mIvTagVip.setVisibility(View.GONE);
            mVVip.setVisibility(View.INVISIBLE);
        }
        // Without a horizontal image, neither the cover nor the play overlay is touched and both
        // keep their layout state.
        if (!TextUtils.isEmpty(parent.mImgHUrl)) {
            ImageLoaderUtils.displayImage(parent.mImgHUrl, mIvCover);
            mIvCoverPlay.setVisibility(View.VISIBLE);
        }
        // An ended series shows its total, e.g. "共52集"; otherwise it shows the latest episode,
        // e.g. "更新至52集".
        tvTracks.setText(((parent.isEnd ? "共" : "更新至") + parent.mChildNum) + "集");
        initAreaInfo(parent);
        tvDesc.setText(StringUtil.isNullOrEmpty(parent.mDesc) ? "暂无简介" : parent.mDesc);
        // Each click toggles between 4 lines and 1000 lines, which in practice shows the full
        // text.
        tvDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) v).setMaxLines(mIsDesOpen ? 4 : 1000);
                mIsDesOpen = !mIsDesOpen;
            }
        });
        if (initColl) {
            updateCollList(parent.mChildNum);
        }
    }

    /**
     * Joins the score with "分", the first four characters of mCreateYear (when it has at least
     * four), area and language, with '·' between parts, and ends with the fixed genre label.
     * Missing parts are skipped without leaving an extra separator.
     */
    private void initAreaInfo(CommonBean rec_b) {
        StringBuilder sb = new StringBuilder();
        sb.append(rec_b.mScore);
        sb.append("分");
        if (!StringUtil.isNullOrEmpty(rec_b.mCreateYear) && rec_b.mCreateYear.length() >= 4) {
            sb.append('·');
            sb.append(rec_b.mCreateYear.substring(0, 4));
        }
        if (!StringUtil.isNullOrEmpty(rec_b.mArea)) {
            if (sb.length() > 0) {
                sb.append('·');
            }
            sb.append(rec_b.mArea);
        }
        if (!StringUtil.isNullOrEmpty(rec_b.mLang)) {
            if (sb.length() > 0) {
                sb.append('·');
            }
            sb.append(rec_b.mLang);
        }
        sb.append('·');
        sb.append("动画片");
        if (sb.length() > 0)
            tvScore.setText(sb.toString());
    }

    private void initView() {
        tvFull = (TextView) findViewById(R.id.tv_full);
        ivFull = (ImageView) findViewById(R.id.iv_full);
        tvColl = (TextView) findViewById(R.id.tv_coll);
        tvVip = (TextView) findViewById(R.id.tv_vip);
        mVVip = findViewById(R.id.v_vip);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvTagVip = (ImageView) findViewById(R.id.iv_tag_vip);
        tvTracks = (TextView) findViewById(R.id.tv_tracks);
        tvPlayCnt = (TextView) findViewById(R.id.item_playcnt);
        tvScore = (TextView) findViewById(R.id.item_score);
        tvDesc = (TextView) findViewById(R.id.item_des);
        mTvCurTitle = (TextView) findViewById(R.id.tv_cur_title);
        mIvCover = (ImageView) findViewById(R.id.iv_cover);
        mIvCoverPlay = (ImageView) findViewById(R.id.iv_cover_play);
        // The cover's play overlay follows the focus of the video view.
        findViewById(R.id.iv_video).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mIvCoverPlay.setImageResource(hasFocus ? R.drawable.mv_play_focused : R.drawable.mv_play_normal);
            }
        });
        mVSearchVipContainer = findViewById(R.id.v_search_vip_container);
        mTvSearchVip = (TextView) findViewById(R.id.tv_search_vip);
        mVFull = findViewById(R.id.v_full);
        // The focus handlers for the full-screen, favourite and VIP buttons all clear
        // mIsCollRvHasFocus, so a later page load will not scroll the grid.
        mVFull.setOnFocusChangeListener((v, hasFocus) -> {
            mIsCollRvHasFocus = false;
            ivFull.setImageResource(hasFocus ? R.drawable.ic_cartoon_full_focus : R.drawable.ic_cartoon_full);
            tvFull.setTextColor(hasFocus ? Color.WHITE : Color.parseColor("#ccffffff"));
        });
        findViewById(R.id.v_coll).setOnFocusChangeListener((v, hasFocus) -> {
            mIsCollRvHasFocus = false;
            tvColl.setTextColor(hasFocus ? Color.WHITE : Color.parseColor("#ccffffff"));
        });
        mVVip.setOnFocusChangeListener((v, hasFocus) -> {
            mIsCollRvHasFocus = false;
            tvVip.setTextColor(Color.parseColor(hasFocus ? "#66351d" : "#ffcea4"));
        });
        findViewById(R.id.v_full).setOnClickListener(this);
        findViewById(R.id.v_coll).setOnClickListener(this);
        findViewById(R.id.v_vip).setOnClickListener(this);
        findViewById(R.id.tv_search_vip).setOnClickListener(this);
        findViewById(R.id.iv_video).setOnClickListener(this);
        // Default focus goes to the full-screen button. Search mode below hides it and moves focus
        // to the buy text instead.
        findViewById(R.id.v_full).requestFocus();
        mGroupView = (Group) findViewById(R.id.v_group);
        mVContainer = (ConstraintLayout) findViewById(R.id.v_container);
        if (mIsFromSearchVip) {
            mVFull.setVisibility(View.GONE);
            mVSearchVipContainer.setVisibility(View.VISIBLE);
            mTvSearchVip.requestFocus();
        }
    }

    /**
     * Example: count 25 gives "1-10", "11-20", "21-25". Count 21 ends with the single " 21 ".
     * Count 20 gives only two chips, because a zero remainder adds nothing. Count 0 gives an empty
     * list.
     */
    private void updateCollList(int count) {
        List<String> list = new ArrayList<>();
        int size = count / INTERVAL;
        int remain = count % INTERVAL;
        for (int i = 0; i <= size; i++) {
            if (i == size) {
                if (remain != 0) {
                    if (remain == 1) {
                        list.add(" " + (i * INTERVAL + 1) + " ");
                    } else {
                        list.add(i * INTERVAL + 1 + "-" + count);
                    }
                }
            } else {
                list.add(i * INTERVAL + 1 + "-" + (i * INTERVAL + INTERVAL));
            }
        }
        mVideoCollAdapter.setNewData(list);
    }


    private void initRvVideo() {
        mRv = (TvRecyclerView) findViewById(R.id.rv_video);
        mAdapter = new VideoCartoonAdapter(null);
        mRv.setSpacingWithMargins(10, 10);
        mAdapter.bindToRecyclerView(mRv);
        // Selecting an episode scrolls the chips to its range. Load-more asks for the counter's
        // own page, which always passes the gate in requestData.
        mRv.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                mIsCollRvHasFocus = false;
                mVideoCollRv.scrollToPosition(position / INTERVAL);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                doOnItemClick(position);
            }
        });
        mRv.setOnLoadMoreListener(new TvRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestData(getCurPage());
            }
        });
    }

    private void doOnItemClick(int position) {
        // Clicks under the "playvideo" key are throttled to one per 500 ms.
        if (!MultiOperationUtils.CanExcute("playvideo", 500)) {
            return;
        }
        if (mAdapter == null || ListUtils.isEmpty(mAdapter.getData())) {
            return;
        }
        DuoList<CommonBean> list = new DuoList<>();
        // The player gets a new list holding the adapter's items. mParentBean may still be null if
        // no first page has arrived.
        list.addAll(mAdapter.getData());
        // The screen closes when play returns true, and always in search-VIP mode.
        if (DuoPlayer.Video().play(mParentBean, list, position, 0) || mIsFromSearchVip) {
            finish();
        }
        AppLog.e("TAG", "playvideo");
    }

    private void initRvColl() {
        mVideoCollRv = (TvRecyclerView) findViewById(R.id.rv_coll);
        mVideoCollRv.setSelection(0);
        mVideoCollAdapter = new VideoCollAdapter(null);
        mVideoCollRv.setSpacingWithMargins(10, 10);
        mVideoCollAdapter.bindToRecyclerView(mVideoCollRv);
        mVideoCollRv.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                mIsCollRvHasFocus = true;
                // Example: chip 3 gives pos 30 and item 31. With only 25 episodes loaded, this
                // calls requestData(31 / 30 = 1); once enough are loaded, the grid scrolls to
                // position 30 instead.
                int pos = (position * INTERVAL);
                int itemPosition = pos + 1;
                if (mAdapter != null && mAdapter.getItemCount() < itemPosition) {
                    if (MultiOperationUtils.CanExcute("requestDetailData", 500)) {
                        AppLog.e(TAG, "onItemSelected():" + itemPosition);
                        // Throttled under its own key. The gate in requestData fetches only the
                        // next unloaded page and drops a request for any later page.
                        requestData(itemPosition / PAGE_SIZE);
                    }
                } else {
                    mRv.smoothScrollToPositionWithOffset(pos, DensityUtils.dip2px(CartoonListActivityV2Pic.this, 10));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_full:
            // Both the full-screen button and the cover start playback from episode 0.
            case R.id.iv_video:
                doOnItemClick(0);
                break;
            case R.id.v_coll:
                doColl();
                break;
            case R.id.tv_search_vip:
                // Marks that the purchase page came from search mode, so onResume can close this
                // screen if the user returns without VIP.
                mIsOpenBuyVipFromSearch = true;
                BuyVipActivity.start(this);
                break;
            case R.id.v_vip:
                BuyVipActivity.start(this);
                break;
            default:
                break;
        }
    }

    private void doColl() {
        // Ignored until the server bean exists, since that bean is what gets stored.
        if (mParentBean == null) {
            return;
        }
        int msgID;
        // The lookup uses mCurPid, but the insert or delete uses mParentBean. The bean's
        // mIsFavorite is flipped, EventColl is posted, and the label is then read back from the
        // database.
        if (DaoDbMgr.Ins().getCollDbHelper().isFav(mCurPid)) {
            DaoDbMgr.Ins().getCollDbHelper().deleteItem(mParentBean);
            msgID = R.string.toast_downlaod_delete;
        } else {
            DaoDbMgr.Ins().getCollDbHelper().insertItem(mParentBean);
            msgID = R.string.toast_begin_download;
        }
        ToastUtils.showToast(AppContext.getString(msgID) + mParentBean.mName);
        mParentBean.mIsFavorite = !mParentBean.mIsFavorite;
        EventBus.getDefault().post(new EventColl());
        updateColl();
    }

    private void updateColl() {
        if (mCurPid != 0) {
            // Skipped only when mCurPid is 0. Otherwise the label reflects what the database holds
            // for that id.
            tvColl.setText(DaoDbMgr.Ins().getCollDbHelper().isFav(mCurPid) ? "已收藏" : "收藏");
        }
    }
}

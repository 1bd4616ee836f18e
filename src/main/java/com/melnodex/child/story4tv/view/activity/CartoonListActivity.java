/*
 * Shows one cartoon series on a TV screen: a header with title, score, episode count and
 * description, an embedded video preview fragment, a grid of episodes and a strip of ten-episode
 * range buttons. onCreate reads the series bean and flags from the intent, builds the views, then
 * requestData pages the episode list from the server 30 items at a time. dealData fills the
 * adapter, builds the parent bean from the first page and starts preview playback. Payment and
 * user-info events only set a flag, which onResume turns into a full reload through refreshAll
 * when the user is VIP. Clicking an episode either enlarges the preview or hands the list to the
 * player and closes the page.
 */
package com.melnodex.child.story4tv.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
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
import com.melnodex.child.story4tv.view.utils.FromType;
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

public class CartoonListActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "CartoonListActivity";
    /**
     * Intent extra keys written by start and read back in onCreate.
     */
    private static final String PARAM_BEAN = "PARAM_BEAN";
    private static final String PARAM_ISFROM_SEARCH_VIP = "PARAM_ISFROM_SEARCH_VIP";
    private static final String PARAM_PLAY_RID = "PARAM_PLAY_RID";


    private TvRecyclerView mVideoCollRv;

    private TextView mTvTitle;
    private ImageView mIvTagVip;
    private TextView mTvCurTitle;
    private TextView tvTracks;
    private TextView tvPlayCnt;
    private TextView tvScore;
    private TextView tvDesc;
    private View mVFull;
    private TextView tvFull;
    private ImageView ivFull;
    private TextView tvColl;
    private View mVColl;
    private TextView tvVip;
    private View mVVip;
    private Group mGroupView;
    private ConstraintLayout mVContainer;

    private View mVideoContainerView;

    private View mVSearchVipContainer;
    private TextView mTvSearchVip;

    private VideoPlayerFragment mFragment;

    private VideoCollAdapter mVideoCollAdapter;
    private TvRecyclerView mRv;
    private VideoCartoonAdapter mAdapter;
    /**
     * Number of items asked for per requestData call; initRvColl also divides by it to turn an
     * episode number into a page index.
     */
    private final int PAGE_SIZE = 30;
    private final int INTERVAL = PAGE_SIZE / 3;
    /**
     * Index of the next page requestData will fetch. requestData advances it before the request
     * goes out, and its error handler can roll it back.
     */
    private int mCurPage = 0;
    /**
     * Rid of the series whose list is requested and whose favorite state is read and toggled;
     * onCreate replaces the default only with a positive rid from the intent bean.
     */
    private int mCurPid = 0;
    /**
     * Built by dealData from the first page's top-level JSON and null until then; refreshAll,
     * doColl and the play-index labels do nothing or skip while it is null.
     */
    private CommonBean mParentBean;
    private String mFromPath;
    private int mRootId;
    private boolean mIsDesOpen = false;
    //请求焦点在collrv
    private boolean mIsCollRvHasFocus = false;
    /**
     * Set by the EventBus handlers and consumed in onResume, so the reload runs when the page is
     * back in front, for example after returning from the purchase screen.
     */
    private boolean mNeedRefresh;
    //true:当前刚从原生的“搜索VIP”点击过来的
    private boolean mIsFromSearchVip;
    //true:表述当前在搜索页-点击VIP了
    private boolean mIsOpenBuyVipFromSearch;
    //搜索VIP 指定优先播放哪一集片
    private int mPlayRid = -1;

    /**
     * Plain entry point: no search-VIP mode and no episode to jump to, shown by -1.
     */
    public static void start(Activity activity, CommonBean bean,
                             String frPath, int rootId) {
        start(activity, bean, frPath, rootId, false, -1);
    }

    /**
     * Writes frPath and rootId into the passed bean itself, and only when they are non-empty or
     * positive, so otherwise the bean keeps its own values. The bean, search-VIP flag and target
     * rid travel as extras.
     */
    public static void start(Activity activity, CommonBean bean,
                             String frPath, int rootId, boolean isFrmSearchVip, int playRid) {
        Intent intent = new Intent(activity, CartoonListActivity.class);
        if (!TextUtils.isEmpty(frPath)) {
            bean.mFrPath = frPath;
        }
        if (rootId > 0) {
            bean.mRootId = rootId;
        }
        intent.putExtra(PARAM_BEAN, bean);
        intent.putExtra(PARAM_ISFROM_SEARCH_VIP, isFrmSearchVip);
        intent.putExtra(PARAM_PLAY_RID, playRid);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartoon_list);
        CommonBean item = null;
        Intent intent = getIntent();
        // 默认请求的列表
        mCurPid = 10000224;
        if (intent != null) {
            item = intent.getParcelableExtra(PARAM_BEAN);
            // Only a positive rid replaces the default list id.
            if (item != null && item.mRid > 0) {
                mCurPid = item.mRid;
            }
            if (item != null && !TextUtils.isEmpty(item.mFrPath)) {
                mFromPath = item.mFrPath;
            }
            if (item != null && item.mRootId > 0) {
                mRootId = item.mRootId;
            }
            mIsFromSearchVip = intent.getBooleanExtra(PARAM_ISFROM_SEARCH_VIP, false);
            mPlayRid = intent.getIntExtra(PARAM_PLAY_RID, -1);
        }
        // Intent values must be read before initView, which checks mIsFromSearchVip to swap the
        // full-screen button for the purchase button. Both recycler views and their adapters must
        // exist before requestData, because its callbacks write to mRv and mAdapter and, through
        // bindHeader, to mVideoCollAdapter.
        initView();
        updateColl();
        if (item != null) {
            // The header is first filled from the intent bean without the range strip; dealData
            // binds it again with the range strip once the server bean arrives.
            bindHeader(item, false);
        }
        initRvColl();
        initRvVideo();
        requestData(0);
        // Registration pairs with unregister in onDestroy; the handlers run on the main thread and
        // touch views, which are all looked up by this point.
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

    protected void setCurPage(int page) {
        mCurPage = page;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayNext(EventPlayNext e) {
        int index = DuoPlayer.Video().getCurrentIndex();
        if (mTvCurTitle != null && mParentBean != null) {
            mTvCurTitle.setText(String.format(getResources().getString(R.string.cartoon_list_play_index), (index + 1), mParentBean.mChildNum));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayVip(EventPay.EventPayVip e) {
        doRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(EventUserInfo.InfoChanged e) {
        doRefresh();
    }

    private void doRefresh() {
        mNeedRefresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNeedRefresh) {
            mNeedRefresh = false;
            if (UserMgr.getIns().isVip()) {
                if (mIsFromSearchVip) {
                    mIsFromSearchVip = false;
                    mVFull.setVisibility(View.VISIBLE);
                    mVSearchVipContainer.setVisibility(View.GONE);
                    mVFull.requestFocus();
                    //去掉指定播放的视频，否则回到播放器页后，会从指定的视频播放
                    mPlayRid = -1;
                }
                doTrulyRefresh();
            }
        } else {
            // With no pending refresh, a return from the purchase screen opened by the search-VIP
            // button without becoming VIP closes this page and tells the fragment to finish as
            // well.
            if (mIsOpenBuyVipFromSearch && !UserMgr.getIns().isVip()) {
                finish();
                if (mFragment != null) {
                    mFragment.setNeedFinish(true);
                }
            }
        }
        // Cleared on every resume, so the close check applies only to the first return after that
        // button was clicked.
        mIsOpenBuyVipFromSearch = false;
    }

    private void doTrulyRefresh() {
        setCurPage(0);
        refreshAll(mParentBean);
    }

    /**
     * 重新请求整个列表并替换当前数据
     *
     * @param pBean
     */
    protected void refreshAll(CommonBean pBean) {
        // Nothing happens before the first page has built mParentBean.
        if (pBean == null) {
            return;
        }
        // Reloads up to 500 items of this page's collection as page 0 and replaces the whole
        // list. Paging through requestData starts again from page 0.
        DuoUrl url = UrlManager.getList(pBean.mRid, 15, 0, 500);
        RequestPovider.byJson().asyncGet(url, null, false,
                new HttpRequestListener.SimpleRemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteResult(JSONObject jsonObject) {
                        dealDataAll(jsonObject);
                    }
                },
                new HttpRequestListener.ErrorListener() {
                    @Override
                    public void onError(HttpResult re) {
                        // On failure only a toast is shown; the current list stays as it was.
                        ToastUtils.showLongToast("请检查网络状态");
                    }
                });
    }

    /**
     * Parses the reload with the same VIP filter as dealData and replaces the adapter data. An
     * empty result closes the page; the parent bean and preview playback are left untouched.
     */
    private void dealDataAll(JSONObject json) {
        String cdnHost = JsonUtils.getString(json, "cdnhost", "");
        DuoList<CommonBean> data = new DuoListParserV4<CommonBean>().parse(json, "list", CommonBeanParser.getIns(cdnHost), new IPredicate<CommonBean>() {
            @Override
            public boolean isOk(CommonBean data) {
                // With pay info shown every item is kept. Otherwise an item is dropped when vip is
                // 2 and either vipfree is not 1 or buytype is 2: vip 2, vipfree 1, buytype 1 is
                // kept, while vip 2, vipfree 1, buytype 2 is dropped.
                if (App.IS_SHOW_PAY) {
                    return true;
                }
                boolean needVip = (data.vip == 2 && (data.vipfree != 1 || data.buytype == 2));
                return !needVip;
            }
        }, null);
        // The load-more state is settled before the empty check, so it is updated even when the
        // page then finishes.
        mRv.finishLoadMore();
        mRv.setHasMoreData(data.HasMore());
        if (ListUtils.isEmpty(data)) {
            finish();
            return;
        }
        mAdapter.setNewData(data);
    }

    /**
     * The page actually fetched is always mCurPage, not the argument, which only gates the call:
     * with mCurPage 2, requestData(3) is ignored and requestData(1) fetches page 2. Load-more
     * always passes mCurPage, so that path is never blocked.
     */
    protected void requestData(final int requestPage) {
        AppLog.e(TAG, "requestData():" + requestPage);
        int exeCurPage = getCurPage();
        if (exeCurPage < requestPage) {
            return;
        }
        AppLog.e(TAG, "requestData(): 真正开始请求了");
        DuoUrl url = UrlManager.getList(mCurPid, 15, exeCurPage, PAGE_SIZE);
        final int fetchPage = exeCurPage;
        // Advancing the counter before the async call means a second load-more while this one is
        // in flight asks for the following page instead of the same one.
        exeCurPage++;
        setCurPage(exeCurPage);
        // Both the cached JSON and the remote JSON go to dealData, so dealData may run twice for
        // one page.
        RequestPovider.byJson().asyncGet(url, new HttpRequestListener.CacheListener<JSONObject>() {
                    @Override
                    public void onCacheResult(JSONObject jsonObject) {
                        dealData(jsonObject);
                    }
                },
                true,
                new HttpRequestListener.RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteStart() {
                    }

                    @Override
                    public void onRemoteResult(JSONObject jsonObject) {
                        dealData(jsonObject);
                    }
                },
                new HttpRequestListener.ErrorListener() {
                    @Override
                    public void onError(HttpResult re) {
                        // Rolls back only if no later request has moved the counter since:
                        // fetchPage 2 with counter 3 goes back to 2 so the page is retried on the
                        // next load-more, but with counter 4 it is left alone.
                        mRv.finishLoadMore();
                        if (getCurPage() == fetchPage + 1) {
                            setCurPage(fetchPage);
                        }
                    }
                });
    }

    /**
     * The page number reported by the parsed list decides the branch, and 1 counts as the first
     * page. A response without a "list" key keeps curpage 1 and an empty list, so it can still
     * build the header but adds no items.
     */
    private void dealData(JSONObject json) {
        DuoList<CommonBean> list = new DuoList<>();
        String cdnHost = JsonUtils.getString(json, "cdnhost", "");
        int curpage = 1;
        if (json.has("list")) {
            list = getParser().parse(json, "list", CommonBeanParser.getIns(cdnHost), new IPredicate<CommonBean>() {
                @Override
                public boolean isOk(CommonBean data) {
                    if (App.IS_SHOW_PAY) {//显示收费信息
                        return true;
                    }
                    boolean needVip = (data.vip == 2 && (data.vipfree != 1 || data.buytype == 2));
                    return !needVip;
                }
            }, null);
            curpage = list.getCurPage();
        }
        // The parent bean is built once, from the first page. It carries the intent's path and
        // root id, rebinds the header with the range strip and is handed to the adapter. If
        // parsing throws, mParentBean stays a blank bean and the header is not rebound.
        if (mParentBean == null && curpage == 1) {
            mParentBean = new CommonBean();
            try {
                mParentBean = CommonBeanParser.getIns(cdnHost).parse(json);
                mParentBean.mFrPath = mFromPath;
                mParentBean.mRootId = mRootId;
                bindHeader(mParentBean, true);
                mAdapter.setPBean(mParentBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mRv.finishLoadMore();
        mRv.setHasMoreData(list.HasMore());
        // An empty page stops here, after the load-more state is updated, so any search for
        // mPlayRid also ends here.
        if (ListUtils.isEmpty(list)) {
            return;
        }
        //播放指定集数
        if (mPlayRid > 0) {
            // Offset of this page inside the adapter: 0 for the first page, which replaces the
            // data. With 30 items loaded and the target at index 4 of the next page, targetPos
            // becomes 34 and the label shows 35.
            int oldSize = (curpage == 1 || ListUtils.isEmpty(mAdapter.getData())) ? 0 : mAdapter.getData().size();
            if (curpage == 1) {
                mAdapter.setNewData(list);
            } else {
                mAdapter.addData2(list);
            }
            boolean needPlay = false;
            int targetPos = -1;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).mRid == mPlayRid) {
                    targetPos = i;
                    if (!TextUtils.isEmpty(list.get(targetPos).getOriPlayInfo())) {
                        needPlay = true;
                    }
                    break;
                }
            }
            //本页没有指定的集数，请求下一页
            if (targetPos < 0 || targetPos >= list.size()) {
                // mPlayRid stays set, so each following page is searched the same way until the
                // episode is found or an empty page arrives.
                requestData(curpage);
                return;
            }
            targetPos += oldSize;
            mTvCurTitle.setText(String.format(getResources().getString(R.string.cartoon_list_play_index), (targetPos + 1), mParentBean.mChildNum));
            // The fragment gets a separate list object holding every item loaded so far, so later
            // appends to the adapter do not change the list it plays.
            if (needPlay && mFragment != null) {
                List<CommonBean> datas = mAdapter.getData();
                DuoList<CommonBean> copy = new DuoList<>();
                copy.addAll(datas);
                mFragment.playFromDetail(mParentBean, copy, targetPos);
            }
            final int finalTarget = targetPos;
            // Posting defers the scroll until the new data has been laid out. The range strip
            // index is position / 10, so item 34 selects strip entry 3, the "31-40" range.
            mRv.post(() -> {
                mRv.smoothScrollToPosition(finalTarget);
                mVideoCollRv.scrollToPosition(finalTarget / 10);
            });
            return;
        }
        // Without a target episode, the first page replaces the data and previews the first item
        // that has play info; later pages are appended.
        if (curpage == 1) {
            mAdapter.setNewData(list);
            //默认播放第一个有可以播放的
            int targetPos = -1;
            for (int i = 0; i < list.size(); i++) {
                if (!TextUtils.isEmpty(list.get(i).getOriPlayInfo())) {
                    targetPos = i;
                    break;
                }
            }
            if (targetPos >= 0 && targetPos < list.size()) {
                mTvCurTitle.setText(String.format(getResources().getString(R.string.cartoon_list_play_index), (targetPos + 1), mParentBean.mChildNum));
                if (mFragment != null) {
                    mFragment.playFromDetail(mParentBean, list, targetPos);
                }
            }
        } else {
            mAdapter.addData2(list);
        }
        // Loads started by selecting a range keep the episode grid aligned with it: range 2
        // scrolls to item 20.
        if (mIsCollRvHasFocus) {
            int selectedPosition = mVideoCollRv.getSelectedPosition();
            mRv.smoothScrollToPositionWithOffset(selectedPosition * 10, 0);
        }
    }

    /**
     * Created on first use and reused for every page.
     */
    protected IDuoListParser<CommonBean> getParser() {
        if (mListParser == null) {
            mListParser = new DuoListParserV4<>();
        }
        return mListParser;
    }

    private IDuoListParser<CommonBean> mListParser;

    /**
     * initColl is false for the intent bean in onCreate and true from dealData, which also
     * rebuilds the range strip from mChildNum.
     */
    private void bindHeader(CommonBean item, boolean initColl) {
        mTvTitle.setText(item.mName);
        tvPlayCnt.setText(FormatUtils.getLisCount(item.mPlayCount) + "次播放");
        // The VIP tag and VIP button are shown together; when hidden, the tag is GONE but the
        // button is INVISIBLE and keeps its layout space.
        if (DuoBuyUtils.getVipIcVisibility(item) == View.VISIBLE) {
            mIvTagVip.setVisibility(View.VISIBLE);
            mVVip.setVisibility(View.VISIBLE);
        } else {
            mIvTagVip.setVisibility(View.GONE);
            mVVip.setVisibility(View.INVISIBLE);
        }
        // isEnd picks between the "total" and "updated to" wording before the episode count.
        tvTracks.setText((item.isEnd ? "共" : "更新至") + item.mChildNum + "集");

        initAreaInfo(item);

        tvDesc.setText(StringUtil.isNullOrEmpty(item.mDesc) ? "暂无简介" : item.mDesc);
        // Each click toggles between 4 lines and 1000 lines, which in effect is the whole text.
        tvDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) v).setMaxLines(mIsDesOpen ? 4 : 1000);
                mIsDesOpen = !mIsDesOpen;
            }
        });
        if (initColl) {
            updateCollList(item.mChildNum);
        }
    }

    /**
     * Builds the info line as score, year, area, language and the fixed cartoon label, joined by
     * dots. Only the first four characters of mCreateYear are used, and only when it has at least
     * four. The score always comes first, so each later part gets a leading dot.
     */
    private void initAreaInfo(CommonBean item) {
        StringBuilder sbDes = new StringBuilder();
        sbDes.append(item.mScore).append("分");

        if (!StringUtil.isNullOrEmpty(item.mCreateYear) && item.mCreateYear.length() >= 4) {
            sbDes.append('·').append(item.mCreateYear.substring(0, 4));
        }

        if (!StringUtil.isNullOrEmpty(item.mArea)) {
            if (sbDes.length() > 0) {
                sbDes.append('·');
            }
            sbDes.append(item.mArea);
        }

        if (!StringUtil.isNullOrEmpty(item.mLang)) {
            if (sbDes.length() > 0) {
                sbDes.append('·');
            }
            sbDes.append(item.mLang);
        }
        sbDes.append('·').append("动画片");

        if (sbDes.length() > 0) {
            tvScore.setText(sbDes.toString());
        }
    }

    /**
     * Binds all header and button views and their focus styling. The focus listeners clear
     * mIsCollRvHasFocus, so dealData realigns the episode grid only while the range strip was the
     * last thing focused.
     */
    private void initView() {
        tvFull = findViewById(R.id.tv_full);
        ivFull = findViewById(R.id.iv_full);
        tvColl = findViewById(R.id.tv_coll);
        tvVip = findViewById(R.id.tv_vip);
        mVVip = findViewById(R.id.v_vip);
        mVColl = findViewById(R.id.v_coll);
        mTvTitle = findViewById(R.id.tv_title);
        mIvTagVip = findViewById(R.id.iv_tag_vip);
        tvTracks = findViewById(R.id.tv_tracks);
        tvPlayCnt = findViewById(R.id.item_playcnt);
        tvScore = findViewById(R.id.item_score);
        tvDesc = findViewById(R.id.item_des);
        mTvCurTitle = findViewById(R.id.tv_cur_title);
        mVideoContainerView = findViewById(R.id.iv_video);
        mVSearchVipContainer = findViewById(R.id.v_search_vip_container);
        mTvSearchVip = findViewById(R.id.tv_search_vip);

        mVFull = findViewById(R.id.v_full);
        mVFull.setOnFocusChangeListener((v, hasFocus) -> {
            mIsCollRvHasFocus = false;
            ivFull.setImageResource(hasFocus
                    ? R.drawable.ic_cartoon_full_focus : R.drawable.ic_cartoon_full);
            tvFull.setTextColor(hasFocus ? Color.WHITE : Color.parseColor("#ccffffff"));
        });
        findViewById(R.id.v_coll).setOnFocusChangeListener((v, hasFocus) -> {
            mIsCollRvHasFocus = false;
            tvColl.setTextColor(hasFocus ? Color.WHITE : Color.parseColor("#ccffffff"));
        });
        mVVip.setOnFocusChangeListener((v, hasFocus) -> {
            mIsCollRvHasFocus = false;
            tvVip.setTextColor(hasFocus ? Color.parseColor("#66351d") : Color.parseColor("#ffcea4"));
        });
        // All four clickable views go to onClick, which switches on the view id.
        findViewById(R.id.v_full).setOnClickListener(this);
        findViewById(R.id.v_coll).setOnClickListener(this);
        findViewById(R.id.v_vip).setOnClickListener(this);
        findViewById(R.id.tv_search_vip).setOnClickListener(this);
        // The full-screen button gets initial focus, unless search-VIP mode below hides it and
        // focuses the purchase button instead.
        findViewById(R.id.v_full).requestFocus();
        mGroupView = findViewById(R.id.v_group);
        mVContainer = (ConstraintLayout) findViewById(R.id.v_container);
        if (mIsFromSearchVip) {
            mVFull.setVisibility(View.GONE);
            mVSearchVipContainer.setVisibility(View.VISIBLE);
            mTvSearchVip.requestFocus();
        }
        addVideoFragment();
    }

    /**
     * Reuses a fragment the FragmentManager already holds in the video container, for example
     * after the activity is recreated; otherwise it adds a new one tagged with the Detail origin.
     */
    private void addVideoFragment() {
        mFragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.iv_video);
        if (mFragment != null) {
            return;
        }
        mFragment = new VideoPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_FROM", FromType.Detail.ordinal());
        mFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.iv_video, mFragment).commit();
    }

    /**
     * Splits count into ten-episode ranges: 25 gives "1-10", "11-20", "21-25"; 21 gives a last
     * entry " 21 " with spaces around the single number; 20 stops after two ranges; 0 gives an
     * empty strip.
     */
    private void updateCollList(int count) {
        List<String> rvValueList = new ArrayList<>();
        int fullSize = count / 10;
        int left = count % 10;
        for (int i = 0; i <= fullSize; i++) {
            if (i == fullSize) {
                if (left == 0) {
                    break;
                }
                if (left == 1) {
                    rvValueList.add(" " + ((i * 10) + 1) + " ");
                } else {
                    rvValueList.add(((i * 10) + 1) + "-" + count);
                }
            } else {
                rvValueList.add(((i * 10) + 1) + "-" + ((i + 1) * 10));
            }
        }
        mVideoCollAdapter.setNewData(rvValueList);
    }

    /**
     * Builds the episode grid. Selecting an item moves the range strip to position / 10, clicks go
     * to doOnItemClick, and load-more fetches the current page.
     */
    private void initRvVideo() {
        mRv = findViewById(R.id.rv_video);
        mAdapter = new VideoCartoonAdapter(null);
        mRv.setSpacingWithMargins(10, 10);
        mAdapter.bindToRecyclerView(mRv);
        mRv.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                mIsCollRvHasFocus = false;
                mVideoCollRv.scrollToPosition(position / 10);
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

    /**
     * Returns early when CanExcute refuses the "playvideo" key with 500, or when nothing is
     * loaded. The player receives its own list object holding the loaded items.
     */
    private void doOnItemClick(int position) {
        if (!MultiOperationUtils.CanExcute("playvideo", 500)) {
            return;
        }
        if (mAdapter == null || ListUtils.isEmpty(mAdapter.getData())) {
            return;
        }
        DuoList<CommonBean> playList = new DuoList<>();
        playList.addAll(mAdapter.getData());
        // Clicking the item this page's preview is playing goes full screen, except in search-VIP
        // mode. There the click always goes through play and then finishes.
        boolean previewing = DuoPlayer.Video().getCurrentIndex() == position && DuoPlayer.Video().getCurrentBook() == mParentBean;
        if (previewing && !mIsFromSearchVip) {
            doFullScreen();
        } else {
            //点击同一个视频，从之前的播放位置开始播
            //点击不同的视频，从头播放
            int playPos = 0;
            // Same item of this page's preview: playback resumes from the fragment's position. Any
            // other item starts at 0.
            if (mFragment != null && previewing) {
                playPos = mFragment.getPlayPosition();
            }

            // The page closes once play succeeds, and in search-VIP mode it closes whatever play
            // returns.
            boolean bok = DuoPlayer.Video().play(mParentBean, playList, position, playPos);
            if (bok || mIsFromSearchVip) {
                finish();
            }
            AppLog.e("TAG", "playvideo");
        }
    }

    /**
     * Builds the range strip. Selecting range position p targets episode p * 10 + 1: with p = 7
     * the target is 71, and with only 40 items loaded this calls requestData(2). That call fetches
     * mCurPage and is ignored if mCurPage is below 2. If the item is loaded, the grid scrolls to p
     * * 10 with a 10 dp offset.
     */
    private void initRvColl() {
        mVideoCollRv = findViewById(R.id.rv_coll);
        mVideoCollRv.setSelection(0);
        mVideoCollAdapter = new VideoCollAdapter(null);
        mVideoCollRv.setSpacingWithMargins(10, 10);
        mVideoCollAdapter.bindToRecyclerView(mVideoCollRv);
        mVideoCollRv.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                //选中分集时，尚未加载到的先请求对应的页，否则滚动到该分集
                mIsCollRvHasFocus = true;
                int target = position * 10 + 1;
                if (mAdapter != null && mAdapter.getItemCount() < target) {
                    if (MultiOperationUtils.CanExcute("requestDetailData", 500)) {
                        AppLog.e(TAG, "onItemSelected():" + target);
                        requestData(target / PAGE_SIZE);
                    }
                } else {
                    mRv.smoothScrollToPositionWithOffset(position * 10, DensityUtils.dip2px(CartoonListActivity.this, 10));
                }
            }
        });
    }

    /**
     * The search-VIP button also sets mIsOpenBuyVipFromSearch, so onResume can close the page if
     * the purchase was not completed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_coll:
                doColl();
                break;
            case R.id.v_vip:
                BuyVipActivity.start(this);
                break;
            case R.id.tv_search_vip:
                mIsOpenBuyVipFromSearch = true;
                BuyVipActivity.start(this);
                break;
            case R.id.v_full:
                doFullScreen();
                break;
        }
    }

    /**
     * Adds or removes the favorite based on the database lookup for mCurPid, shows a toast with
     * the series name and flips the bean's flag. It then posts EventColl for other listeners and
     * refreshes the button label.
     */
    private void doColl() {
        CommonBean item = mParentBean;
        if (item == null) {
            return;
        }
        int resId;
        if (DaoDbMgr.Ins().getCollDbHelper().isFav(mCurPid)) {
            DaoDbMgr.Ins().getCollDbHelper().deleteItem(item);
            resId = R.string.toast_downlaod_delete;
        } else {
            DaoDbMgr.Ins().getCollDbHelper().insertItem(item);
            resId = R.string.toast_begin_download;
        }
        ToastUtils.showToast(AppContext.getString(resId) + item.mName);
        item.mIsFavorite = !item.mIsFavorite;
        EventBus.getDefault().post(new EventColl());
        updateColl();
    }

    /**
     * Reads the label from the favorites database; skipped while mCurPid is 0.
     */
    private void updateColl() {
        if (mCurPid != 0) {
            tvColl.setText(DaoDbMgr.Ins().getCollDbHelper().isFav(mCurPid) ? "已收藏" : "收藏");
        }
    }

    //当前是否全屏显示的
    private boolean isCurFull = false;

    /**
     * Pins the video container to all four parent edges with a 128:72 ratio, filling the full
     * height on screens wider than that and the full width otherwise. A 1920x1080 screen gives
     * exactly 1.7777778f, which is not greater, so it takes the width branch; 2560x1080 takes the
     * height branch. It then gives the fragment focus and hides the other controls.
     */
    private void doFullScreen() {
        //屏幕比16:9更宽时按高度铺满，否则按宽度铺满
        if ((float) (AppContext.WIDTH * 1.0 / AppContext.HEIGHT) > 1.7777778f) {
            ConstraintSet set = new ConstraintSet();
            set.clone(mVContainer);
            set.connect(mVideoContainerView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            set.connect(mVideoContainerView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            set.connect(mVideoContainerView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            set.connect(mVideoContainerView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            set.applyTo(mVContainer);
            ConstraintLayout.LayoutParams cParams = (ConstraintLayout.LayoutParams) mVideoContainerView.getLayoutParams();
            cParams.matchConstraintPercentHeight = 1.0f;
            cParams.dimensionRatio = "128:72";
            mVideoContainerView.setLayoutParams(cParams);
        } else {
            ConstraintSet set = new ConstraintSet();
            set.clone(mVContainer);
            set.connect(mVideoContainerView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            set.connect(mVideoContainerView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            set.connect(mVideoContainerView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            set.connect(mVideoContainerView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            set.applyTo(mVContainer);
            ConstraintLayout.LayoutParams cParams = (ConstraintLayout.LayoutParams) mVideoContainerView.getLayoutParams();
            cParams.matchConstraintPercentWidth = 1.0f;
            cParams.dimensionRatio = "128:72";
            mVideoContainerView.setLayoutParams(cParams);
        }
        isCurFull = true;
        mFragment.requestFocus();
        mGroupView.setVisibility(View.GONE);
        mIvTagVip.setVisibility(View.GONE);
        mVVip.setVisibility(View.GONE);
        mVColl.setVisibility(View.GONE);
        mVFull.setVisibility(View.GONE);
        mVSearchVipContainer.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While enlarged, the fragment sees each key first, and a key it consumes goes no further;
        // otherwise the activity's default handling runs.
        if (isCurFull && mFragment != null && mFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

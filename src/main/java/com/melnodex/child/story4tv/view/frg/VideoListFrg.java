/*
 * Shows one parent's children as a paged TV grid and keeps every loaded page in mDataList, so that
 * clicks can be resolved against it. Each request uses the parent's own rid and method. parseData
 * ignores replies for another parent and filters paid items by VIP and pay settings. It then
 * replaces the adapter data on the first page and appends later pages. Clicking a video-list bean
 * opens the play screen by its rid; any other click plays the non-list beans from mDataList.
 */
package com.melnodex.child.story4tv.view.frg;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.ListUtils;
import com.melnodex.child.story4tv.App;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.messagemgr.events.EventUserInfo;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.child.story4tv.data.global.Constants;
import com.melnodex.child.story4tv.data.parser.CommonBeanParser;
import com.melnodex.child.story4tv.data.parser.DuoListParserV4;
import com.melnodex.child.story4tv.data.parser.IDuoListParser;
import com.melnodex.child.story4tv.data.user.UserMgr;
import com.melnodex.child.story4tv.media.mgr.DuoPlayer;
import com.melnodex.child.story4tv.network.DuoUrl;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.child.story4tv.thirdparty.umeng.Analytics;
import com.melnodex.child.story4tv.view.activity.PlayActivity;
import com.melnodex.child.story4tv.view.adapter.VideoListAdapter;
import com.melnodex.child.story4tv.view.utils.CartoonStarUtils;
import com.melnodex.child.story4tv.view.utils.CheckUtils;
import com.melnodex.core.delegate.IPredicate;
import com.melnodex.core.utils.JsonUtils;
import com.melnodex.ui.utils.MultiOperationUtils;
import com.melnodex.ui.utils.ViewFinder;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@Deprecated
public class VideoListFrg extends LoadableFrg {
    private static final String TAG = VideoListFrg.class.getSimpleName();

    private TvRecyclerView mGridView;
    private VideoListAdapter mBaseAdapter;
    private IDuoListParser<CommonBean> mListParser;

    private CommonBean mParentBean = null;

    private boolean mIsShow = false;
    private boolean mNeedRefreshData = false;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the filtered pages in load order, the same beans the adapter receives, so a click
     * position can index into it. reset empties it.
     */
    private DuoList<CommonBean> mDataList = new DuoList<>();

    /**
     * The arguments come from the bean's own toBundle. The parent is restored only if they hold a
     * "Rid" key.
     */
    public static VideoListFrg newInstance(CommonBean bean) {
        VideoListFrg frg = new VideoListFrg();
        Bundle bundle = bean.toBundle();
        frg.setArguments(bundle);

        return frg;
    }

    @Override
    protected View initDataView(ViewGroup container) {
        AppLog.e(TAG, "initDataView() " + this);
        View mContentView = getInflater().inflate(R.layout.frg_video_list, container, false);

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("Rid")) {
            mParentBean = CommonBean.getBeanFmBundle(bundle);
        }

        ViewFinder finder = new ViewFinder(mContentView);
        mGridView = (TvRecyclerView) finder.findViewById(R.id.gv_content);
        mBaseAdapter = new VideoListAdapter(null);
        mBaseAdapter.bindToRecyclerView(mGridView);
        mGridView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                doOnItemClick(position);
            }
        });

        // More pages are fetched only while the accumulated list reports more data.
        mGridView.setOnLoadMoreListener(() -> {
            if (mDataList.HasMore()) {
                appendData();
            }
        });
        handleAnimator();
        if (mParentBean != null) {
            initData();
        }
        EventBus.getDefault().register(this);
        return mContentView;
    }

    private void handleAnimator() {
        try {
            RecyclerView.ItemAnimator animator = mGridView.getItemAnimator();
            // If change animations were on, the device model is sent as an analytics event before
            // they are switched off.
            if (animator != null && animator instanceof SimpleItemAnimator) {
                boolean status = ((SimpleItemAnimator) animator).getSupportsChangeAnimations();
                if (status) {
                    Analytics.Ins.sendEvent("animator_support", Build.MODEL);
                }
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.e(TAG, "onDestroy() " + this);

        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppLog.e(TAG, "onDetach() " + this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.e(TAG, "onPause() " + this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.e(TAG, "onStop() " + this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.e(TAG, "onDestroyView() " + this);
        // _page resets with the view, and the unregister here pairs with the registration in
        // initDataView.
        _page = 0;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppLog.e(TAG, "onAttach() " + this);
    }

    public void setStateHide() {
        this.mIsShow = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_InfoChanged(EventUserInfo.InfoChanged event) {
        updateList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Loginout(EventUserInfo.LoginOut event) {
        updateList();
    }

    /**
     * This reloads for every parent type. It sends an analytics event first, then clears the list
     * and hides the grid until the first page is shown.
     */
    private void updateList() {
        if (mParentBean == null)
            return;
        Analytics.Ins.sendEvent("rv_update");
        clearAll();
        mGridView.setVisibility(View.INVISIBLE);
        initData();
    }


    @Override
    protected int parseData(JSONObject jo, boolean isRefresh) {
        if (null == jo) {
            return 3;
        }

        final int pid = JsonUtils.getInt(jo, "pid", -1);
        // A reply whose pid differs from the parent rid leaves everything unchanged and returns
        // the current page state. This keeps a reply for another parent out of this grid.
        if (pid != mParentBean.mRid) {
            return getPageState();
        }
        final String cdnhost = JsonUtils.getString(jo, "cdnhost", "");
        DuoList<CommonBean> ListData = getParser().parse(jo, "list", CommonBeanParser.getIns(cdnhost), new IPredicate<CommonBean>() {
            @Override
            public boolean isOk(CommonBean data) {
                // With hide-pay on, non-VIP users keep only vip 0 items. VIP users lose vip 2
                // items unless vipfree is 1 and buytype is not 2. With hide-pay off, such vip 2
                // items are kept only if App.IS_SHOW_PAY is set; for example, vip 2 with vipfree 0
                // then depends on that flag alone.
                if (CheckUtils.isHidePay()) {
                    if (!UserMgr.getIns().isVip()) {
                        return data.vip == 0;
                    }
                    if (data.vip == 2 && (data.vipfree != 1 || data.buytype == 2))
                        return false;
                }
                return App.IS_SHOW_PAY || !(data.vip == 2 && (data.vipfree != 1 || data.buytype == 2));
            }
        }, null);
        // Only the first page is passed to CartoonStarUtils, keyed by pid.
        if (_page == 0) {
            CartoonStarUtils.addList(pid, ListData);
        }
        // Pages are accumulated before the empty check, so an empty later page leaves earlier
        // beans in place.
        mDataList.appendList(ListData);

        mGridView.finishLoadMore();
        mGridView.setHasMoreData(ListData.HasMore());

        // Returns 4 only when nothing has been accumulated. Otherwise _page advances; a value of 1
        // means the first page, which replaces the adapter data and reveals the grid 200ms later.
        if (mDataList.size() == 0) {
            return 4;
        }
        _page++;

        if (mBaseAdapter == null) {
            return 4;
        }

        if (_page == 1) {
            mBaseAdapter.setNewData(ListData);
            mHandler.postDelayed(() -> mGridView.setVisibility(View.VISIBLE), 200);
        } else {
            mBaseAdapter.addData2(ListData);
        }
        return 2;
    }

    @Override
    protected DuoUrl getUrl(boolean isRefresh) {
        if (mParentBean == null)
            return null;

        // Always requests the current _page; isRefresh is not consulted.
        return UrlManager.getList(mParentBean.mRid, mParentBean.mMethod, _page, _pageSize);
    }


    @Override
    protected void innerInitData() {

    }

    protected IDuoListParser<CommonBean> getParser() {
        if (mListParser == null) {
            mListParser = new DuoListParserV4<>();
        }
        return mListParser;
    }

    public void doOnItemClick(final int position) {
        if (!MultiOperationUtils.CanExcute("playvideo", 500))
            return;

        // A video-list bean at a valid position opens the play screen by its rid.
        if ((!ListUtils.isEmpty(mDataList))
                && position >= 0 && position < mDataList.size() && (mDataList.get(position).mMethod == Constants.Method.METHOD_VEDIO_LIST)) {
            PlayActivity.startChat(getAct(), mDataList.get(position).mRid);
        } else {
            if (ListUtils.isEmpty(mDataList))
                return;
            // Other clicks build a queue of the non-list beans and map the position into it. For
            // example, [list, B, C] with position 2 gives the queue [B, C] and index 1.
            DuoList<CommonBean> tmp = new DuoList<CommonBean>();
            int newPos = -1;
            int orgPos = 0;
            for (CommonBean bean : mDataList) {
                if (bean.mMethod != Constants.Method.METHOD_VEDIO_LIST) {
                    tmp.add(bean);
                }
                if (orgPos == position) {
                    newPos = tmp.size() - 1;
                }
                orgPos++;
            }
            if (!ListUtils.isEmpty(tmp) && newPos >= 0) {
                DuoPlayer.Video().play(mParentBean, tmp, newPos);
            }
        }

        AppLog.e("TAG", "playvideo");
    }

    @Override
    void reset() {
        // Clearing the accumulated beans makes the next first page start from an empty list.
        mDataList.clear();
        mHandler.removeCallbacksAndMessages(null);
    }
}

/*
 * Shows a paged TV grid of videos for one parent bean, which is restored from the fragment
 * arguments. Loading runs through the inherited LoadableFrg cycle: getUrl builds each page request
 * and parseData turns the JSON reply into adapter rows. The first page replaces the grid contents
 * and can put navigation rows in front; later pages are appended when the grid asks for more. A
 * click is routed by the bean's method to a category screen, a detail page or the player.
 * User-info and logout events reload the list unless the parent is an album list.
 */
package com.melnodex.child.story4tv.view.frg;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.DensityUtils;
import com.melnodex.base.utils.ListUtils;
import com.melnodex.child.story4tv.AppContext;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.messagemgr.events.EventUserInfo;
import com.melnodex.child.story4tv.data.BeanUtils;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.child.story4tv.data.global.Constants;
import com.melnodex.child.story4tv.data.parser.CommonBeanParser;
import com.melnodex.child.story4tv.data.parser.DuoListParserV4;
import com.melnodex.child.story4tv.data.parser.IDuoListParser;
import com.melnodex.child.story4tv.media.mgr.DVideoPlayer;
import com.melnodex.child.story4tv.media.mgr.DuoPlayer;
import com.melnodex.child.story4tv.network.DuoUrl;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.child.story4tv.view.activity.ContainerActivity;
import com.melnodex.child.story4tv.view.adapter.VideoListAdapter2;
import com.melnodex.child.story4tv.view.adapter.VideoListData;
import com.melnodex.core.delegate.IPredicate;
import com.melnodex.core.utils.JsonUtils;
import com.melnodex.ui.utils.MultiOperationUtils;
import com.melnodex.ui.utils.ViewFinder;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VideoHomeFrgN extends LoadableFrg {
    private static final String TAG = VideoHomeFrgN.class.getSimpleName();

    private TvRecyclerView mGridView;
    private VideoListAdapter2 mBaseAdapter;
    private IDuoListParser<CommonBean> mListParser;

    /**
     * Parent bean taken from the arguments. While it is null, no URL is built, no load starts and
     * user events do nothing.
     */
    private CommonBean mParentBean = null;

    private boolean mIsShow = false;
    private boolean mNeedRefreshData = false;
    /**
     * Main-looper handler for the delayed reveal of the grid. Its pending callbacks are dropped in
     * onDestroy and reset, so the reveal cannot run after either call.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The bean is packed under the "default" tag with its rid. initDataView restores it only if
     * the bundle holds a "Rid" key.
     */
    public static VideoHomeFrgN newInstance(CommonBean bean) {
        VideoHomeFrgN frg = new VideoHomeFrgN();
        Bundle bundle = bean.toBundle("default", bean.mRid);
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
        mBaseAdapter = new VideoListAdapter2(null);
        mBaseAdapter.bindToRecyclerView(mGridView);
        mGridView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                doOnItemClick(position);
            }
        });

        // Load-more is honoured only while the grid reports more data, and parseData sets that
        // flag from each page's HasMore.
        mGridView.setOnLoadMoreListener(() -> {
            if (mGridView.hasMoreData()) {
                appendData();
            }
        });
        // Change animations are switched off, so updated items redraw in place instead of
        // cross-fading.
        handleAnimator();
        if (mParentBean != null) {
            initData();
        }
        initHeaderTextSize();
        // Registration here pairs with the unregister in onDestroyView. EventBus throws if the
        // same subscriber is registered twice.
        EventBus.getDefault().register(this);
        return mContentView;
    }

    private void handleAnimator() {
        try {
            RecyclerView.ItemAnimator animator = mGridView.getItemAnimator();
            if (animator != null && animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).getSupportsChangeAnimations();
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The label text size is derived from the screen width. First the category panel, its right
     * margin and 48dp are subtracted from the width. Two 5dp gaps are then removed and the rest is
     * split across five columns. Each label also loses twice the item padding and twice 3dp. For
     * example, 1000px at 2x density with 10px padding gives itemWidth 196 and textWidth 164. Then
     * (164-20)/6 = 24px, which is converted to sp and reduced by one.
     */
    private void initHeaderTextSize() {
        int width = (int) (AppContext.WIDTH - getResources().getDimension(R.dimen.category_panel_width)
                - getResources().getDimension(R.dimen.category_panel_margin_right) - DensityUtils.dip2px(getAct(), 48));
        int itemWidth = (width - DensityUtils.dip2px(getAct(), 5) * 2) / 5;
        int padding = (int) getResources().getDimension(R.dimen.video_item_padding);
        int textWidth = itemWidth - 2 * padding - DensityUtils.dip2px(getAct(), 3) * 2;
        AppLog.e(TAG, "width:" + width + " itemWidth:" + itemWidth + " itemPadding:" + padding + " itemTextWidth:" + textWidth);

        int textSize = (textWidth - 20) / 6;
        textSize = DensityUtils.px2sp(getAct(), textSize) - 1;
        if (mBaseAdapter != null) {
            mBaseAdapter.setTextSize(textSize);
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
        // The page counter resets with the view, so a rebuilt view starts at page zero and reads
        // nav rows again.
        _page = 0;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppLog.e(TAG, "onAttach() " + this);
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
     * The list is cleared and the grid hidden until the first page arrives. parseData then reveals
     * the grid 200ms later. Album-list parents are skipped.
     */
    private void updateList() {
        if (mParentBean == null)
            return;
        if (isColl()) {
            return;
        }
        clearAll();
        mGridView.setVisibility(View.INVISIBLE);
        initData();
    }

    /**
     * Returns 3 for a null reply and 4 when the grid would stay empty or there is no adapter.
     * Returns 2 after rows were set or appended, and _page advances in that case.
     */
    @Override
    protected int parseData(JSONObject jo, boolean isRefresh) {
        if (null == jo) {
            return 3;
        }

        JsonUtils.getInt(jo, "id", -1);
        final String cdnhost = JsonUtils.getString(jo, "cdnhost", "");
        DuoList<CommonBean> ListData = new DuoList<>();
        if (jo.has("list")) {
            // Only beans that pass BeanUtils.filterIsOk are kept. A reply without a "list" key
            // yields an empty list.
            ListData = getParser().parse(jo, "list", CommonBeanParser.getIns(cdnhost), new IPredicate<CommonBean>() {
                @Override
                public boolean isOk(CommonBean data) {
                    return BeanUtils.filterIsOk(data);
                }
            }, null);
        }

        DuoList<CommonBean> navList = new DuoList<>();
        // Nav entries are read only for the first page. A nav bean is dropped when the adapter
        // derives no nav URL for it.
        if (_page == 0 && jo.has("nav")) {
            navList = getParser().parse(jo, "nav", CommonBeanParser.getIns(cdnhost), new IPredicate<CommonBean>() {
                @Override
                public boolean isOk(CommonBean data) {
                    return BeanUtils.filterIsOk(data)
                            && !TextUtils.isEmpty(mBaseAdapter.getBeanNavUrl(data));
                }
            }, null);
        }

        // Load-more is finished and the more-data flag is set before the early returns, so an
        // empty page still ends the loading state.
        mGridView.finishLoadMore();
        mGridView.setHasMoreData(ListData.HasMore());

        // An empty later page over existing rows gets past this check, advances _page and appends
        // nothing.
        if (mBaseAdapter == null || (ListUtils.isEmpty(mBaseAdapter.getData()) && ListUtils.isEmpty(ListData))) {
            return 4;
        }
        _page++;

        if (mBaseAdapter == null) {
            return 4;
        }

        if (_page == 1) {
            ArrayList<VideoListData> dataList = new ArrayList<>();

            if (!ListUtils.isEmpty(navList)) {
                // Ordinary parents turn every nav bean into a header row. Album-list parents show
                // at most six nav beans as list-nav rows, so nine nav beans give six rows.
                if (!isColl()) {
                    for (CommonBean bean : navList) {
                        dataList.add(VideoListData.newHeader2Ins(bean));
                    }
                } else {
                    int validCount = Math.min(6, navList.size());
                    for (int i = 0; i < validCount; i++) {
                        dataList.add(VideoListData.newListNavIns(navList.get(i)));
                    }
                }
            }

            for (CommonBean bean : ListData) {
                // Video-list beans become header rows unless the parent is an album list. Later
                // pages never add header rows.
                if (bean.mMethod == Constants.Method.METHOD_VEDIO_LIST && !isColl()) {
                    dataList.add(VideoListData.newHeader2Ins(bean));
                } else {
                    dataList.add(VideoListData.newIns(bean));
                }
            }
            mBaseAdapter.setNewData(dataList);
            mHandler.postDelayed(() -> mGridView.setVisibility(View.VISIBLE), 200);
        } else {
            ArrayList<VideoListData> dataList = new ArrayList<>();
            for (CommonBean bean : ListData) {
                dataList.add(VideoListData.newIns(bean));
            }
            mBaseAdapter.addData2(dataList);

        }
        return 2;
    }

    @Override
    protected DuoUrl getUrl(boolean isRefresh) {
        if (mParentBean == null)
            return null;

        // A refresh asks for page 0. Otherwise the already advanced _page is used: after the first
        // page it is 1, so load-more fetches page 1.
        int page = isRefresh ? 0 : _page;
        // The method value is fixed rather than taken from the parent bean.
        int ridMethod = 15;
        return UrlManager.getList(mParentBean.mRid, ridMethod, page, _pageSize);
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

        VideoListData listData = mBaseAdapter.getItem(position);
        CommonBean data = listData.getBean();

        // The play tag defaults to the parent's from-path. It becomes "nav" for a video-list bean
        // under parent rid 29, or for a row of item type 4.
        String playtag = mParentBean != null ? mParentBean.mFrPath : "";
        if (((mParentBean) != null) && (mParentBean.mRid == 29) && data.mMethod == Constants.Method.METHOD_VEDIO_LIST) {
            playtag = "nav";
        }
        if (listData.getItemType() == 4) {
            playtag = "nav";
        }
        int fromRootId = mParentBean != null ? mParentBean.mRootId : 0;
        if (data.mMethod == Constants.Method.METHOD_CATEGORY) {
            ContainerActivity.startCartoonCategory(getActivity(), data, playtag, fromRootId);
        } else if (data.mMethod == Constants.Method.METHOD_VEDIO_LIST) {
            DVideoPlayer.getIns().openDetailPage(getActivity(), data, playtag, fromRootId);
        } else {
            // Builds a play queue from rows whose bean is not a video list and maps the clicked
            // position into it. For example, rows [list, B, C] with position 2 give the queue [B,
            // C] and newPos 1.
            DuoList<CommonBean> tmp = new DuoList<CommonBean>();
            int newPos = -1;
            int orgPos = 0;
            List<VideoListData> rows = mBaseAdapter.getData();
            if (!ListUtils.isEmpty(rows)) {
                for (VideoListData row : rows) {
                    CommonBean bean = row.getBean();
                    if (bean.mMethod != Constants.Method.METHOD_VEDIO_LIST) {
                        tmp.add(bean);
                    }
                    if (orgPos == position) {
                        newPos = tmp.size() - 1;
                    }
                    orgPos++;
                }
            }
            // Nothing plays if no bean was kept at or before the clicked row.
            if (!ListUtils.isEmpty(tmp) && newPos >= 0) {
                DuoPlayer.Video().play(mParentBean, tmp, newPos);
            }
        }

        AppLog.e("TAG", "playvideo");
    }

    @Override
    void reset() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * When this is true, nav rows use the six-item list-nav style, list beans never become headers
     * and user events skip the reload.
     */
    private boolean isColl() {
        return mParentBean != null && (mParentBean.mMethod == Constants.Method.METHOD_ALBUM_LIST);
    }
}

/*
 * Shows the children of one parent category in a paged TV grid. The parent CommonBean is read from
 * the fragment arguments, and its name becomes the page title. Each page is fetched through
 * LoadableFrg's getUrl and parseData, and _page counts the pages loaded so far. Clicking an item
 * opens its detail page through DVideoPlayer, and load-more requests the next page while the last
 * response reported more data.
 */
package com.melnodex.child.story4tv.view.frg;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.base.utils.ListUtils;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.BeanUtils;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.child.story4tv.data.parser.CommonBeanParser;
import com.melnodex.child.story4tv.data.parser.DuoListParserV4;
import com.melnodex.child.story4tv.media.mgr.DVideoPlayer;
import com.melnodex.child.story4tv.network.DuoUrl;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.child.story4tv.view.adapter.CartoonCategoryAdapter;
import com.melnodex.child.story4tv.view.adapter.VideoListData;
import com.melnodex.core.delegate.IPredicate;
import com.melnodex.core.utils.JsonUtils;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CartoonCategoryFragment extends LoadableFrg {

  private TvRecyclerView mRv;
  // 上级分类
  private CommonBean mParentBean = null;
  private CartoonCategoryAdapter mAdapter;
  @Override
  protected View initDataView(ViewGroup viewGroup) {
    View view = getInflater().inflate(R.layout.activity_coll, viewGroup,false);
    Bundle bundle = getArguments();
    // If the arguments have no "Rid", mParentBean stays null, the host activity is finished, and
    // only the bare layout is returned.
    if(bundle != null && bundle.containsKey("Rid")) {
      mParentBean = CommonBean.getBeanFmBundle(bundle);
    }
    if(mParentBean == null){
      getAct().finish();
      return view;
    }

    TextView content = view.findViewById(R.id.tv_title);
    content.setText(mParentBean.mName);
    mRv = view.findViewById(R.id.rv);
    mAdapter = new CartoonCategoryAdapter(null);
    mAdapter.bindToRecyclerView(mRv);

    mRv.setOnItemListener(new SimpleOnItemListener() {

      @Override
      public void onItemClick(TvRecyclerView tvRecyclerView, View view, int position) {
        CommonBean child = mAdapter.getItem(position);
        // The parent's path and root id are passed along as the origin of the detail page.
        String from = mParentBean != null ? mParentBean.mFrPath : "";
        int frId = mParentBean != null ? mParentBean.mRootId : 0;
        DVideoPlayer.getIns().openDetailPage(getActivity(), child, from, frId);
      }
    });

    // appendData runs only while the list still reports more data, as set from the last parsed
    // page.
    mRv.setOnLoadMoreListener(() -> {
      if (mRv.hasMoreData()) {
        appendData();
      }
    });
    if (mParentBean != null) {
      initData();
    }
    return view;
  }

  @Override
  void reset() {

  }

  @Override
  protected DuoUrl getUrl(boolean bReload) {
    if(mParentBean == null){
      return null;
    }
    // A reload always asks for offset 0; otherwise the current _page is used. For example, after
    // two pages have loaded, _page is 2, so the next request uses 2.
    return UrlManager.getList(mParentBean.mRid, 15, bReload ? 0: _page, _pageSize);
  }

  @Override
  protected int parseData(JSONObject jn, boolean bReload) {
    // A null response returns 3 and leaves the list and paging untouched.
    if (jn == null) {
      return 3;
    }

    JsonUtils.getInt(jn, "id", -1);
    String cdn= JsonUtils.getString(jn, "cdnhost", "");

    DuoList<CommonBean> beans = new DuoList<CommonBean>() ;
    if (jn.has("list")) {
      beans = new DuoListParserV4<CommonBean>().parse(jn, "list",
          CommonBeanParser.getIns(cdn), new IPredicate<CommonBean>() {
            @Override
            public boolean isOk(CommonBean bean) {
              return BeanUtils.filterIsOk(bean);
            }
          }, null);
    }

    // The loading indicator is stopped and the more-data flag is updated before deciding whether
    // this page changed anything.
    mRv.finishLoadMore();
    mRv.setHasMoreData(beans.HasMore());
    // _page advances only when the adapter exists and either already holds items or this response
    // brought some. An empty first page therefore returns 4 and leaves _page unchanged.
    if (mAdapter != null && (!ListUtils.isEmpty(mAdapter.getData()) || !ListUtils.isEmpty(beans))) {
      ++_page;
    }else{
      return 4;
    }
    if(mAdapter == null){
      return 4;
    }
    // Right after the increment, _page equals 1 only for the first page that produced items. That
    // page replaces the adapter data and returns the selection to the top; later pages are
    // appended.
    if (_page == 1) {
      mAdapter.setNewData(beans);
      if(mRv != null)
        mRv.setSelection(0);
    } else {
      List<VideoListData> ret = new ArrayList<>();
      for (CommonBean bean : beans) {
        ret.add(VideoListData.newIns(bean));
      }
      mAdapter.addData(beans);
    }
    return 2;
  }
}

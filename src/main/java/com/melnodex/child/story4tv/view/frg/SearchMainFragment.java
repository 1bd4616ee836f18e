/*
 * Shows a grid of hot search recommendations. On view creation it requests the hot-key URL, and
 * both cached and remote JSON go through dealHotKey. dealHotKey parses the "video" array into
 * beans, puts a header item first and gives the list to the adapter. A null JSON, an empty list or
 * a request error instead leaves the adapter with a single header built with false. A click opens
 * SearchActivity or a detail page, depending on the clicked item.
 */
package com.melnodex.child.story4tv.view.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.base.utils.ListUtils;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.http.HttpResult;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.child.story4tv.data.parser.CommonBeanParser;
import com.melnodex.child.story4tv.data.parser.DuoListParserV2;
import com.melnodex.child.story4tv.media.mgr.DVideoPlayer;
import com.melnodex.child.story4tv.network.DuoUrl;
import com.melnodex.child.story4tv.network.HttpRequestListener;
import com.melnodex.child.story4tv.network.RequestPovider;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.child.story4tv.view.activity.SearchActivity;
import com.melnodex.child.story4tv.view.adapter.SearchRecData;
import com.melnodex.child.story4tv.view.adapter.SearchRecommendAdapter;
import com.melnodex.core.delegate.IAction;
import com.melnodex.core.utils.JsonUtils;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchMainFragment extends BaseFragment {

	private TvRecyclerView mRv;
	private SearchRecommendAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frg_search_main, container, false);
		mRv = (TvRecyclerView) v.findViewById(R.id.rv);
		mAdapter = new SearchRecommendAdapter(null);
		mAdapter.bindToRecyclerView(mRv);
		// getDimension returns pixels as a float; the cast drops the fraction.
		int margin = (int)getResources().getDimension(R.dimen.video_item_padding);
		mRv.setSpacingWithMargins(margin, margin * 2); // 设置纵向、横向间隔
		mRv.setOnItemListener(new SimpleOnItemListener() {
			@Override
			public void onItemClick(TvRecyclerView parent, View itemView, int position) {
				SearchRecData data = mAdapter.getItem(position);
				// Items with no bean or not of normal type open SearchActivity. The others open
				// the detail page with the tag "recommend_main" and the value 7.
				if (data.getBean() == null || !data.isTypeNormal()) {
					SearchActivity.doStart(getActivity());
				} else {
					DVideoPlayer.getIns().openDetailPage(getActivity(), data.getBean(), "recommend_main", 7);
				}
			}
		});
		requestData();
		return v;
	}
	
	private void requestData() {
		DuoUrl url = UrlManager.getHotkeyUrl();
		// With no URL no request is made, and the adapter keeps the null data it was created with.
		if (url == null)
			return;
		// The cache flag is true, so a cached and then a remote result may both call dealHotKey;
		// the later setNewData replaces the earlier list.
		RequestPovider.byJson().asyncGet(url, new HttpRequestListener.CacheListener<JSONObject>() {
			@Override
			public void onCacheResult(JSONObject result) {
				dealHotKey(result);
			}
		}, true, new HttpRequestListener.SimpleRemoteListener<JSONObject>() {
			@Override
			public void onRemoteResult(JSONObject result) {
				dealHotKey(result);
			}
		}, new HttpRequestListener.ErrorListener() {
			@Override
			public void onError(HttpResult re) {
				addErrorHeader();
			}
		});
	}

	private void dealHotKey(JSONObject jo) {
		if (jo == null) {
			addErrorHeader();
			return;
		}
		// The cdnhost value, defaulting to "", chooses the CommonBeanParser instance used for
		// every bean.
		String hostPath = JsonUtils.getString(jo, "cdnhost","");
		CommonBeanParser parser = CommonBeanParser.getIns(hostPath);
		// The IAction returns each bean unchanged.
		DuoList<CommonBean> list = (new DuoListParserV2<CommonBean>()).parse(jo, "video", parser,null, new IAction<CommonBean>() {
			@Override
			public CommonBean work(CommonBean bean,Object obj) {
				return bean;
			}
		});
		// The list is a single page, so load-more is finished and disabled before the data is set.
		mRv.finishLoadMore();
		mRv.setHasMoreData(false);
		if (!ListUtils.isEmpty(list)) {
			List<SearchRecData> dlist = new ArrayList<>();
			// The header takes position 0, so the bean at list index i shows at adapter position i
			// + 1.
			dlist.add(SearchRecData.newHeaderIns(true));
			for (CommonBean bean : list) {
				dlist.add(SearchRecData.newIns(bean));
			}
			mAdapter.setNewData(dlist);
		} else {
			addErrorHeader();
		}
	}

	/**
	 * Replaces any earlier data, including a list from the cache, with a single header built with
	 * false.
	 */
	private void addErrorHeader(){
		List<SearchRecData> dlist = new ArrayList<>();
		SearchRecData errdata = SearchRecData.newHeaderIns(false);
		dlist.add(errdata);
		mAdapter.setNewData(dlist);
	}
}

/*
 * Wraps a subclass's content view together with loading, failed and empty views, and shows at most
 * one of them according to a page state. onCreateView builds this layout and lets a subclass swap
 * in its own state views. It then resets the data, and innerInitData decides whether to load at
 * once or wait until setUserVisibleHint reports that the page is visible. request and refresh
 * fetch JSON through RequestPovider and use _isLoading to drop overlapping calls. Each result goes
 * to parseData, and the state it returns becomes the page state.
 */
package com.melnodex.child.story4tv.view.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.http.HttpResult;
import com.melnodex.child.story4tv.network.DuoUrl;
import com.melnodex.child.story4tv.network.HttpRequestListener;
import com.melnodex.child.story4tv.network.RequestPovider;
import com.melnodex.child.story4tv.view.adapter.ArrayListAdapter;

import java.util.List;

import org.json.JSONObject;

public abstract class LoadableFrg extends BaseFragment {

	/**
	 * Page states passed to setPageState and returned by parseData; STATE_IDLE matches no view, so
	 * it hides all four.
	 */
	protected static final int STATE_IDLE = 0;
	protected static final int STATE_LOADING = 1;
	protected static final int STATE_LOADED = 2;
	protected static final int STATE_FAILED = 3;
	protected static final int STATE_EMPTY = 4;

	protected static final String VIEW_ID_KEY = "content_view_id";

	private LayoutInflater mInflater;

	/**
	 * 主View
	 */
	private RelativeLayout _mainV = null;
	/**
	 * 内容显示View，由initDataView提供
	 */
	private View _contentV = null;
	private View _failedV = null;
	private View _loadingV = null;
	private View _emptyV = null;

	/**
	 * Taken from the frg_loadable layout by id load_failed_tv and may be null; a click calls
	 * reload.
	 */
	protected ImageView mRetryBtn = null;
	/**
	 * 数据是否已成功加载过
	 */
	private boolean _isDataLoaded = false;

	protected boolean _isLoadedOnce = false;
	/**
	 * Set before a request starts and cleared in its callbacks; while it is true, request and
	 * refresh return at once, so a second call is dropped rather than queued.
	 */
	protected boolean _isLoading = false;
	/**
	 * onCreateView sets this to STATE_IDLE before any view is added, so the initial STATE_LOADING
	 * value never shows the loading view.
	 */
	protected int cur_state = STATE_LOADING;

	private boolean _isViewCreate = false;
	private boolean _isVisibleToUser = false;

	//////////////////////////////////////////////////////////
	//页码，从0开始
	protected int _page = 0;

	protected int _pageSize = 30;


	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		final View contentView = inflater.inflate(R.layout.frg_loadable, container, false);
		_failedV = contentView.findViewById(R.id.load_failed_layout);
		_loadingV = contentView.findViewById(R.id.loading_layout);
		_emptyV = contentView.findViewById(R.id.empty_data_layout);

		_mainV = (RelativeLayout) contentView.findViewById(R.id.main_layout);

		mRetryBtn = (ImageView) contentView.findViewById(R.id.load_failed_tv);
		if(mRetryBtn != null){
			mRetryBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					reload();
				}
			});
		}

		// Must run before the add methods, which read cur_state: with STATE_IDLE every added view
		// starts as GONE. The null checks in setPageState cover views that do not exist yet.
		setPageState(STATE_IDLE);

		addContentView();

		addFailedView();

		addLoadingView();

		addEmptyView();

		// Resets _page and _isDataLoaded and calls the subclass reset before the first load.
		clearAll();

		// Must be set before innerInitData, whose condition requires it; without it initData would
		// never run from here.
		_isViewCreate = true;
		innerInitData();
		return _mainV;
	}

	protected LayoutInflater getInflater() {
		return mInflater;
	}

	protected void innerInitData() {
		boolean hint = isHintLoadData();
		
		boolean delay = isDelayLoadData();
		
		//刷新界面
		if (_isViewCreate && (!hint || !delay || _isVisibleToUser)) {
			initData();
		}
	}

	@Override
	public final void setUserVisibleHint(boolean isVisibleToUser) {
		// The flag is only ever set, never cleared. A visible hint that arrives before
		// onCreateView does not load anything here, but onCreateView then loads because the flag
		// is already set. Each later visible hint calls innerInitData again, and only a request
		// still in flight stops a new load.
		if (isVisibleToUser && isHintLoadData()) {
			_isVisibleToUser = true;
			innerInitData();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 默认是提示加载数据的，该方法返回false时，页面会立即加载数据不会提示只有进入界面时才加载
	 * 
	 * @return
	 */
	protected boolean isHintLoadData() {
		return true;
	}

	/**
	 * 默认是不延迟加载，返回true即表示在进入界面后不会立即加载数据
	 */
	protected boolean isDelayLoadData() {
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 重置子类的数据内容
	 */
	abstract void reset();

	/**
	 * 主页面展示
	 * 
	 * @return
	 */
	protected abstract View initDataView(ViewGroup parent);

	protected int getEmptyImgId() {
		return 0;
	}

	protected String getEmptyTips() {
		return "暂无相关数据";
	}

	/**
	 * 数据为空的页面展示
	 * @param parent
	 * @return 不为null时替换默认的空数据页面
	 */
	protected View getEmptyView(ViewGroup parent) {
		return null;
	}
	
	protected View getLoadingView(ViewGroup parent) {
		return null;
	}
	
	protected View getFailedView(ViewGroup parent) {
		return null;
	}

	protected boolean getFocusWhenFailed() {
		return false;
	}

	private void addEmptyView() {

		// A non-null custom view replaces the default one. The default is removed from _mainV, and
		// the custom view is added at MATCH_PARENT (-1) in both dimensions. The field then points
		// at the custom view, so setPageState toggles it.
		View view = getEmptyView(_mainV);
		if(view!=null){
			_mainV.removeView(_emptyV);
			_mainV.addView(view, new RelativeLayout.LayoutParams(-1, -1));
			_emptyV = view;
		}
		_emptyV.setVisibility(cur_state == STATE_EMPTY ? View.VISIBLE : View.GONE);

	}

	private void addContentView() {
		_contentV = initDataView(_mainV);
		_mainV.addView(_contentV, new RelativeLayout.LayoutParams(-1, -1));
		_contentV.setVisibility(cur_state == STATE_LOADED ? View.VISIBLE : View.GONE);
	}

	private void addFailedView() {
		View view = getFailedView(_mainV);
		if(view!=null){
			_mainV.removeView(_failedV);
			_mainV.addView(view, new RelativeLayout.LayoutParams(-1, -1));
			_failedV = view;
		}

		_failedV.setVisibility(cur_state == STATE_FAILED ? View.VISIBLE : View.GONE);
	}

	private void addLoadingView() {
		View view = getLoadingView(_mainV);
		if(view!=null){
			_mainV.removeView(_loadingV);
			_mainV.addView(view, new RelativeLayout.LayoutParams(-1, -1));
			_loadingV = view;
		}

		_loadingV.setVisibility(cur_state == STATE_LOADING ? View.VISIBLE : View.GONE);
	}

	/**
	 * Each view is visible only when its state matches; null fields are skipped.
	 */
	protected void setPageState(int state) {
		cur_state = state;
		if(_loadingV != null)
			_loadingV.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);

		if(_contentV != null)
			_contentV.setVisibility(state == STATE_LOADED ? View.VISIBLE : View.GONE);

		if (_failedV != null) {
			_failedV.setVisibility(state == STATE_FAILED ? View.VISIBLE : View.GONE);
			if(getFocusWhenFailed() && state == STATE_FAILED)
				mRetryBtn.requestFocus();
		}
		if(_emptyV != null)
			_emptyV.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
	}

	protected int getPageState() {
		return cur_state;
	}
	/**
	 * Passes isFirstTime true, so the loading view appears when the remote call starts, but only
	 * if no data has loaded yet. appendData passes false and never shows it.
	 */
	protected void initData() {
		request(getUrl(false), true);
	}

	protected void appendData() {
		request(getUrl(false), false);
	}

	/**
	 * Uses the refresh URL and has no cache listener, with the cache flag false. A result is
	 * parsed with isRefresh true. An error leaves the page state unchanged and only calls
	 * onRequstError.
	 */
	protected void refresh() {
		DuoUrl url = getUrl(true);
		if (_isLoading || url == null)
			return;

		_isLoading = true;

		RequestPovider.byJson().asyncGet(url, null, false, new HttpRequestListener.RemoteListener<JSONObject>() {

			@Override
			public void onRemoteStart() {
			}

			@Override
			public void onRemoteResult(JSONObject json) {
				_isLoading = false;

				dealResponse(json, true);
			}
		}, new HttpRequestListener.ErrorListener() {

			@Override
			public void onError(HttpResult re) {
				_isLoading = false;

				onRequstError(re, true);
			}
		});
	}

	protected void request(DuoUrl url, final boolean isFirstTime) {

		if (_isLoading || url == null)
			return;

		_isLoading = true;
				// The cache flag is true, so a cached result and then the remote result can each
				// reach dealResponse. An error switches to the failed view only while no data has
				// loaded, so a failed append keeps the content visible.
				RequestPovider.byJson().asyncGet(url, new HttpRequestListener.CacheListener<JSONObject>() {

					@Override
					public void onCacheResult(JSONObject json) {

						_isLoading = false;
						dealResponse(json, false);
					}
				}, true, new HttpRequestListener.RemoteListener<JSONObject>() {

					@Override
					public void onRemoteStart() {
						if (isFirstTime && !_isDataLoaded) {
							setPageState(LoadableFrg.STATE_LOADING);
						}
					}

					@Override
					public void onRemoteResult(JSONObject json) {
						_isLoading = false;
						dealResponse(json, false);
					}
				}, new HttpRequestListener.ErrorListener() {

					@Override
					public void onError(HttpResult re) {
						_isLoading = false;

						if (!_isDataLoaded) {
							setPageState(STATE_FAILED);
						}
						onRequstError(re, false);
					}
				});
	}

	/**
	 * Unlike clearAll, this keeps _page and _isDataLoaded unchanged. After an earlier successful
	 * load, a failed reload therefore does not show the failed view.
	 */
	protected void reload() {
		reset();
		initData();
	}

	/**
	 * 用于重新加载，刷新等功能时
	 */
	protected void clearAll() {
		_page = 0;
		_isDataLoaded = false;
		reset();
	}

	/**
	 * Only STATE_LOADED marks data as loaded, but every returned state is applied. The default
	 * parseData returns STATE_LOADING, which keeps the loading view on screen.
	 */
	private void dealResponse(JSONObject json, boolean isRefresh) {
		int resCode = parseData(json, isRefresh);
		if (resCode == LoadableFrg.STATE_LOADED) {
			_isDataLoaded = true;
		}
		setPageState(resCode);
	}

	/**
	 * 
	 * @param json
	 * @param isRefresh
	 * @return 解析后的页面状态，会被设置为当前页面状态
	 */
	protected int parseData(JSONObject json, boolean isRefresh) {
		return STATE_LOADING;
	}

	protected void onRequstError(HttpResult re, boolean isRefresh) {
	}

	/**
	 * 
	 * @return 请求地址，为null时不发起请求
	 */
	protected abstract DuoUrl getUrl(boolean isRefresh);

	/**
	 * Returns STATE_FAILED for a null list and STATE_EMPTY for an empty one, leaving the adapter
	 * untouched in both cases. A list of three items is set on the adapter and gives STATE_LOADED.
	 */
	protected final <T> int setData(final ArrayListAdapter<T> adapter, final List<T> datas) {
		if (datas == null) {
			return STATE_FAILED;
		}

		if (datas.size() == 0) {
			return STATE_EMPTY;
		}

		adapter.setList(datas);

		return STATE_LOADED;
	}

}

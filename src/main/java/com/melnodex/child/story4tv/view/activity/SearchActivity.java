/*
 * Runs a TV search screen with three side-by-side panels: an on-screen keyboard, a keyword list
 * and a multi-type result list. Each typed character requests a paged list of pinyin suggestions
 * for the keyword list. Selecting a keyword requests search results, which can hold collections
 * (first ten plus a "more" entry), videos, or a placeholder with random picks when nothing
 * matches. The shared field lastFocusView records which panel last took focus; it drives
 * horizontal scrolling, back-key steps and analytics events. Async responses are checked against
 * the current keyword, text or page, and any that no longer match are dropped.
 */
package com.melnodex.child.story4tv.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.base.utils.DensityUtils;
import com.melnodex.base.utils.ListUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.http.HttpResult;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.child.story4tv.data.parser.CommonBeanParser;
import com.melnodex.child.story4tv.data.parser.DuoListParserV2;
import com.melnodex.child.story4tv.gson.GsonHelper;
import com.melnodex.child.story4tv.media.mgr.DVideoPlayer;
import com.melnodex.child.story4tv.network.DuoUrl;
import com.melnodex.child.story4tv.network.HttpRequestListener;
import com.melnodex.child.story4tv.network.RequestPovider;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.child.story4tv.thirdparty.umeng.UmengUtils;
import com.melnodex.child.story4tv.view.adapter.SearchData;
import com.melnodex.child.story4tv.view.adapter.SearchKeyAdapter;
import com.melnodex.child.story4tv.view.adapter.SearchMultiAdapter;
import com.melnodex.child.story4tv.view.widget.NoFocusScrollView;
import com.melnodex.child.story4tv.view.widget.keyboard.SkbContainer;
import com.melnodex.child.story4tv.view.widget.keyboard.SoftKey;
import com.melnodex.child.story4tv.view.widget.keyboard.SoftKeyBoardListener;
import com.melnodex.core.utils.JsonUtils;
import com.melnodex.ui.utils.MultiOperationUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends FragmentActivity implements View.OnClickListener {
    private int video_page = 0;

    /**
     * Starts the screen with an intent that carries no extras, so each launch begins from the hot
     * keywords.
     */
    public static void doStart(Activity ctx) {
        Intent intent = new Intent(ctx, SearchActivity.class);
        ctx.startActivity(intent);
    }

    private NoFocusScrollView mHScroView;
    private SkbContainer mkeyBoardContainer;
    private View mBtnClear;
    private View mBtnDelete;
    private TvRecyclerView mListResult;
    private TvRecyclerView mListVideo;
    private SearchKeyAdapter mSearchKeyAdapter;
    private SearchMultiAdapter mVideoAdapter;
    private LinearLayout mLLSearchVideo;
    /**
     * Besides 0, 1 and 2, the clear and delete focus bounce sets -1, so the keyboard focus
     * listener sees a non-zero value and scrolls the panels back.
     */
    private int lastFocusView = 0;// 0 为键盘 1为热词 2为视频
    /**
     * Index in the keyword list of the last selected keyword, -1 until the first selection; video
     * load-more and the analytics event read the keyword back from the adapter at this index.
     */
    private int lastPosition = -1;
    /**
     * Key saved when the keyboard loses focus and marked selected again when it regains focus.
     */
    private SoftKey mLastSelectKey;
    private TextView mInputContent;
    private TextView mTvSearchTitle;
    /**
     * Holds the last hot keyword list so resetToHot can show it again after the user clears the
     * input.
     */
    private List<String> mResultDataList = new ArrayList<>();
    /**
     * Collections still waiting behind the "more" entry. It is null before any keyword selection
     * and reset to an empty list on each selection; dealSearchResult fills it only when there are
     * more than ten collections.
     */
    private DuoList<CommonBean> mSearchCollList;


    /**
     * While this is 0, requestVideo sends a first-page URL and dealSearchResult replaces the whole
     * adapter. It goes up after each first page and each method-16 page.
     */
    private int mPageNum = 0;//当前的searchvideo 页
    private boolean mHasMore = false;// searchvideo hasmore

    /**
     * Set just before each result request is sent; responses whose name differs from it are
     * dropped.
     */
    private String mLastSearchName = "";//上次搜索的名称

    // 以下是拼音搜索的
    private int mPyPage = 0;
    /**
     * Set from the "hasmore" field of the last suggestion page; the keyword list's load-more asks
     * for the next page only while it is true.
     */
    private boolean mPyHasmore = false;
    /**
     * True while the keyword list shows hot words. goSearch sets it false and resetToHot sets it
     * true. It picks the click source suffix, and it stops a late hot-word response from
     * overwriting suggestions.
     */
    private boolean mCurHotkey = true; // 上报数据用的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_search1);
        mkeyBoardContainer = (SkbContainer) findViewById(R.id.skbContainer);
        mHScroView = (NoFocusScrollView) findViewById(R.id.hsv_content);
        mBtnClear = findViewById(R.id.btn_clear);
        mBtnDelete = findViewById(R.id.btn_delete);
        mLLSearchVideo = (LinearLayout) findViewById(R.id.ll_search_video);
        // The result panel is stretched at runtime to the display width in pixels, so once the
        // scroll view has scrolled past the first two panels the results fill the screen.
        ViewGroup.LayoutParams mParentViewLp = mLLSearchVideo.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mParentViewLp.width = dm.widthPixels;
        mLLSearchVideo.setLayoutParams(mParentViewLp);
        mInputContent = findViewById(R.id.input_tv);
        mTvSearchTitle = findViewById(R.id.tv_title);
        mListResult = (TvRecyclerView) findViewById(R.id.list_result);
        // Both adapters start with no data; hot words, suggestions and results are filled in later
        // by the request callbacks.
        mSearchKeyAdapter = new SearchKeyAdapter(null);
        mListResult.setAdapter(mSearchKeyAdapter);
        mListResult.setSelectedItemAtCentered(true);
        mListVideo = (TvRecyclerView) findViewById(R.id.list_video);
        mVideoAdapter = new SearchMultiAdapter(null);
        mListVideo.setAdapter(mVideoAdapter);
        mListVideo.setSelectedItemAtCentered(true);

        mkeyBoardContainer.setSkbLayout(R.xml.sbd_qwerty); // 设置 键盘布局
        mkeyBoardContainer.setFocusable(true);
        mkeyBoardContainer.setFocusableInTouchMode(true);
        // Listeners are set before focus is requested, so the keyboard focus listener already runs
        // for the first focus. Since lastFocusView is 0 and no key is saved yet, that first call
        // neither scrolls nor restores a key.
        setSkbContainerMove(); // 设置 动画效果 参数
        setListener();
        mkeyBoardContainer.requestFocus();
        // Requested last; the cache callback can fill the keyword list before the network answer
        // arrives.
        getHotSearch();
    }


    /**
     * 获取 默认热词
     */
    private void getHotSearch() {
        // Without a URL nothing is requested and the keyword list stays empty.
        DuoUrl url = UrlManager.getHotkeyUrl();
        if (url == null) {
            return;
        }

        // The cache result and the remote result both go through dealHotKey, so a cached list may
        // show first and then be replaced by the remote one. Errors are ignored.
        RequestPovider.byJson().asyncGet(url,
                new HttpRequestListener.CacheListener<JSONObject>() {

                    @Override
                    public void onCacheResult(JSONObject object) {
                       dealHotKey(object);
                    }
                }, true, new HttpRequestListener.SimpleRemoteListener<JSONObject>() {

                    @Override
                    public void onRemoteResult(JSONObject object) {
                        dealHotKey(object);
                    }
                }, new HttpRequestListener.ErrorListener() {
                    @Override
                    public void onError(HttpResult re) {

                    }
                });
    }

    private void dealHotKey(JSONObject object) {
        if (!object.has("hotkey"))
            return;
        // If parsing throws, this empty list stays in place and replaces the stored hot words.
        ArrayList<String> hotKeys = new ArrayList<>();
        try {
            Gson gson = GsonHelper.getGson();
            hotKeys = gson.fromJson(object.getString("hotkey"),
                    new TypeToken<List<String>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mResultDataList = hotKeys;
        // The stored list is always updated, but it is shown only while hot words are on screen;
        // after typing, it waits for resetToHot.
        if (mCurHotkey) {
            mSearchKeyAdapter.setNewData(hotKeys);
        }
    }

    private void setSkbContainerMove() {
        mkeyBoardContainer.setMoveSoftKey(true);
        RectF rectF = new RectF((int) getResources().getDimension(R.dimen.dp_10), (int) getResources().getDimension(R.dimen.dp_10), (int) getResources().getDimension(R.dimen.dp_10),
                (int) getResources().getDimension(R.dimen.dp_10));
        // The selection padding is 0 and the selection moves between keys over a duration of 200.
        mkeyBoardContainer.setSoftKeySelectPadding(0);
        mkeyBoardContainer.setMoveDuration(200);
        mkeyBoardContainer.setSelectSofkKeyFront(false);
    }

    private void setListener() {
        mkeyBoardContainer.setOnSoftKeyBoardListener(new SoftKeyBoardListener() {
            @Override
            public void onCommitText(SoftKey softKey) {
                // Keys with an empty label add nothing and start no search. Each real key appends
                // its label and restarts suggestions from page 0, so the result replaces the list
                // instead of adding to it.
                if (!TextUtils.isEmpty(softKey.getKeyLabel())) {
                    mInputContent.setText(mInputContent.getText() + softKey.getKeyLabel());
                    mPyPage = 0;
                    goSearch();
                }
            }

            @Override
            public void onBack(SoftKey sk) {
                // The keyboard's own back key closes the whole screen, whichever panel was active
                // before.
                SearchActivity.this.finish();
            }

            @Override
            public void onDelete(SoftKey sk) {
            }
        });

        mkeyBoardContainer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The panel is scrolled back to the keyboard whenever focus comes from another
                // panel, directly or through the bounce from the clear or delete button.
                if (hasFocus && lastFocusView != 0) {
                    lastFocusView = 0;// 到键盘
                    mHScroView.smoothScrollTo(-DensityUtils.dip2px(
                            SearchActivity.this, 0), 0);
                }
                // On focus gain the saved key is highlighted again. On loss the current key is
                // saved and unhighlighted, so the keyboard shows no selection while another panel
                // has focus.
                if (hasFocus) {
                    if (mLastSelectKey != null) {
                        mkeyBoardContainer.setKeySelected(mLastSelectKey);
                        mkeyBoardContainer.postInvalidate();
                    }
                } else {
                    mLastSelectKey = mkeyBoardContainer.getSelectKey();
                    mLastSelectKey.setKeySelected(false);
                    mkeyBoardContainer.postInvalidate();
                }

            }
        });
        // A search starts on selection, not on click, so moving the D-pad across keywords sends a
        // request for each keyword passed.
        mListResult.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                String keyword = mSearchKeyAdapter.getItem(position);
                // Reselecting the same position with the keyword already searched does nothing,
                // for example when focus comes back to the list on the same item.
                if(lastPosition == position && !TextUtils.isEmpty(keyword) && TextUtils.equals(keyword,mLastSearchName)){
                    return;
                }
                // Paging is reset before the request. Setting mPageNum to 0 makes requestVideo
                // send a first-page URL and makes dealSearchResult replace the adapter contents.
                // The fresh collection list also clears any collections left from the previous
                // keyword.
                lastPosition = position;
                video_page = 0;
                mHasMore = false;
                mPageNum = 0;
                mSearchCollList = new DuoList<>();
                // Old results are cleared at once so they are not shown under the new keyword
                // while the request is pending.
                List<SearchData> datas = mVideoAdapter.getData();
                if(!ListUtils.isEmpty(datas)) {
                    datas.clear();
                    mVideoAdapter.notifyDataSetChanged();
                }

                mVideoAdapter.setSearchName(keyword);
                requestVideo(keyword, 0, 0);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {

            }
        });

        mListResult.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The typed text is reported only when focus arrives straight from the
                    // keyboard; a move back from the results sends no event.
                    if(lastFocusView == 0) {
                        UmengUtils.Ins_Analytics.sendEvent("search_content", mInputContent.getText().toString());
                    }
                    lastFocusView = 1;// 到搜索词
                    // Scrolls by the first panel's width so the keyword list lines up at the left
                    // edge.
                    mHScroView.smoothScrollTo((int) getResources().getDimension(
                            R.dimen.search_panel1_width), 0);
                }
            }
        });

        mListResult.setOnLoadMoreListener(new TvRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // goSearch uses mPyPage, which dealSearchPy has already moved past the last loaded
                // page, so this asks for the next page of the same text.
                if (mPyHasmore) {
                    goSearch();
                }
            }
        });

        mListVideo.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // A click acts only when MultiOperationUtils.CanExcute allows the "playvideo" key
                // with 500L; otherwise it is ignored.
                if(MultiOperationUtils.CanExcute("playvideo",500L)) {
                    SearchData searchData = mVideoAdapter.getItem(position);
                    CommonBean video = searchData.getData();
                    // The suffix records where the keyword came from. For example, a collection
                    // opened after typing gives "search_coll_fInput".
                    String sourceAppend = "_" + (mCurHotkey ? "fHotkey" : "fInput");
                    // 3 合集, 4 视频, 5 更多, 7 推荐视频
                    if(searchData.getItemType() == 3 && video != null) {
                        UmengUtils.Ins_Analytics.sendEvent("search_result_click_coll",video.mName );
                        DVideoPlayer.getIns().openDetailPage(SearchActivity.this, video, "search_coll"+sourceAppend, 7);
                    } else if(searchData.getItemType() == 4 && video != null) {
                        UmengUtils.Ins_Analytics.sendEvent("search_result_click_video", video.mName);
                        PlayActivity.startCommon(SearchActivity.this, video.mAlbumId, video.mRid, "search_result"+sourceAppend, 7);
                    } else if(searchData.getItemType() == 5) {
                        loadMoreColl(position);
                    } else if(searchData.getItemType() == 7 && video != null) {
                        UmengUtils.Ins_Analytics.sendEvent("search_result_click_rand", video.mName);
                        DVideoPlayer.getIns().openDetailPage(SearchActivity.this, video, "search_rand"+sourceAppend, 7);
                    }
                }
            }
        });

        mListVideo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The selected keyword is reported only when focus comes from the keyword list
                    // and a keyword has been selected.
                    if(lastFocusView == 1 && lastPosition != -1) {
                        String key = mSearchKeyAdapter.getItem(lastPosition);
                        if(!TextUtils.isEmpty(key))
                            UmengUtils.Ins_Analytics.sendEvent("select_search_result", key);
                    }
                    // Scrolls past the first two panels so the full-width result panel fills the
                    // view.
                    mHScroView.smoothScrollTo((int) (getResources().getDimension(
                            R.dimen.search_panel1_width) + getResources()
                            .getDimension(R.dimen.search_panel2_width)), 0);
                    lastFocusView = 2;// 到搜索视频
                }
            }
        });

        mListVideo.setOnLoadMoreListener(new TvRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (mHasMore) {
                    // The keyword is read again from the adapter at lastPosition instead of from
                    // mLastSearchName. The next video page is requested with method 16 and page
                    // mPageNum.
                    String searchName = mSearchKeyAdapter.getItem(lastPosition);
                    requestVideo(searchName, 16, mPageNum);
                }
            }
        });

        mBtnDelete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Moving from the keyword list or the results onto the delete button sends focus
                // straight on to the keyboard. The button is reached only from the keyboard side.
                if (hasFocus && lastFocusView > 0) {
                    lastFocusView = -1;
                    mBtnDelete.clearFocus();
                    mkeyBoardContainer.requestFocus();
                }
            }
        });

        mBtnClear.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This follows the same rule as the delete button: coming from the keyword list or
                // the results, focus goes to the keyboard instead.
                if (hasFocus && lastFocusView > 0) {
                    lastFocusView = -1;
                    mBtnClear.clearFocus();
                    mkeyBoardContainer.requestFocus();
                }
            }
        });

        // Both buttons share onClick, which tells them apart by view id.
        mBtnClear.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
    }

    /**
     * Handles a click on the "more" entry at position. Stored collections are shown ten at a time.
     * When none are stored but the server has more, the next page is fetched with method 15.
     * Otherwise a toast is shown and the entry is removed.
     */
    private void loadMoreColl(final int position) {
        if(mSearchCollList == null) {
            ToastUtils.showToast("没有更多合集了");
            removeMoreView(position);
            return;
        }
        if (!ListUtils.isEmpty(mSearchCollList)) {
            List<SearchData> videos = new ArrayList<>();
            // The loop walks backwards so remove(i) never shifts an index still to be read, and
            // add(0) keeps the original order. Example: with 23 stored, indices 9 to 0 are moved
            // and 13 remain.
            for (int i = Math.min(mSearchCollList.size(), 10) - 1; i >= 0; i--) {
                videos.add(0, SearchData.newCollIns(mSearchCollList.get(i)));
                mSearchCollList.remove(i);
            }
            // The entry is removed only when nothing is left locally or on the server. Otherwise
            // it stays, and selection moves to the first new item after layout.
            if(mSearchCollList.isEmpty() && !mSearchCollList.HasMore()) {
                removeMoreView(position);
            } else {
                mListVideo.post(new Runnable() {
                    @Override
                    public void run() {
                        mListVideo.setSelection(position);
                    }
                });
            }
            // The batch is inserted at the entry's own index, so a remaining "more" entry ends up
            // after the new collections.
            mVideoAdapter.addData(position, videos);
        } else {
            if(mSearchCollList.HasMore()) {
                this.removeMoreView(position);
                // The entry is removed before the request. dealSearchResult then inserts the new
                // batch before the video title and adds a new entry if collections are left over.
                int nextPage = mSearchCollList.getCurPage() + 1;
                this.requestVideo(mLastSearchName, 15, nextPage);
            } else {
                ToastUtils.showToast("没有更多合集了");
                removeMoreView(position);
            }
        }
    }

    /**
     * Removes the item only when it is a "more" entry (type 5). Position 0 and a missing adapter
     * are left alone.
     */
    private void removeMoreView(int position) {
        if(mVideoAdapter == null || position <= 0) {
            return;
        }
        SearchData searchData = mVideoAdapter.getItem(position);
        if(searchData != null && searchData.getItemType() == 5) {
            mVideoAdapter.getData().remove(position);
            mVideoAdapter.notifyItemRemoved(position);
        }
    }

    private void requestVideo(String searchName, final int method, int pg) {
        DuoUrl url = null;
        // On the first page the method and page arguments are ignored and (name, 0, 0) is sent.
        // Only later pages pass method 15 or 16 and the page number.
        if(mPageNum == 0){
            url = UrlManager.getSearch(searchName,0, 0);
        } else {
            url = UrlManager.getSearch(searchName, pg, method);
        }
        if (url == null)
            return;
        // Recording the name before sending marks any response for a different keyword still in
        // flight as stale.
        mLastSearchName = searchName;
        final int nowMethod = method;
        final int nowPage = pg;
        final String nowName = searchName;
        RequestPovider.byJson().asyncGet(url, new HttpRequestListener.SimpleRemoteListener<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject json) {
                // Only the name is compared, so two pending requests for the same keyword are both
                // processed.
                if (!TextUtils.equals(nowName, mLastSearchName)) {
                    return;
                }
                dealSearchResult(json, nowMethod, nowPage);
            }
        }, new HttpRequestListener.ErrorListener() {
            @Override
            public void onError(HttpResult re) {
                // Only a video page request leaves the list's load-more state pending, so only
                // that case is finished on error.
                if (nowMethod == 16) {
                    mListVideo.finishLoadMore();
                }
            }
        });
    }

    /**
     * Parses a result response and updates the result list. Each entry of "list" carries a
     * "method": method 15 fills collList and method 16 fills videoList. If several entries share a
     * method, the later one wins. The request's method and page then pick the first-page,
     * collection-page or video-page layout.
     */
    private void dealSearchResult(JSONObject json, int requestMethod, int pg) {
        if (json == null) {
            mListVideo.setVisibility(View.GONE);
            return;
        }
        // The cdnhost value is passed to every CommonBeanParser created below; an absent field
        // gives an empty string.
        String cdnHost = JsonUtils.getString(json, "cdnhost", "");
        final JSONArray array;
        DuoList<CommonBean> collList = null;
        DuoList<CommonBean> videoList = null;
        try {
            array = JsonUtils.getJsonArray(json, "list");
            if (array == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        int size = array.length();
        // 解析失败时保留已解析的部分
        for (int i = 0; i < size; ++i) {
            try {
                JSONObject obj = array.getJSONObject(i);
                DuoListParserV2<CommonBean> parser = new DuoListParserV2<>();
                DuoList<CommonBean> itemList = parser.parse(obj, "list", CommonBeanParser.getIns(cdnHost),
                        null, null);
                // Entries with a missing method get 0 and, like empty item lists, are skipped.
                int method = JsonUtils.getInt(obj, "method", 0);
                if (itemList != null && itemList.size() != 0) {
                    if(method == 15) {
                        collList = itemList;
                    } else if(method == 16) {
                        videoList = itemList;
                    }
                }
            } catch (Exception e) {
                break;
            }
        }
        boolean collListEmpty = ListUtils.isEmpty(collList);
        boolean videoListEmpty = ListUtils.isEmpty(videoList);
        // Only an empty first page shows the placeholder. An empty later page falls through and
        // appends nothing, or inserts nothing for method 15.
        if (collListEmpty && videoListEmpty && mPageNum == 0) {
            List<SearchData> emptyVideos = new ArrayList<>();
            emptyVideos.add(SearchData.newEmptyIns());
            try {
                // The random picks come from the response's top-level "rand" list. A parse failure
                // leaves just the placeholder.
                DuoList<CommonBean> randList = new DuoListParserV2<CommonBean>().parse(json, "rand", CommonBeanParser.getIns(cdnHost),
                        null, null);
                if (!ListUtils.isEmpty(randList)) {
                    for (CommonBean bean : randList) {
                        emptyVideos.add(SearchData.newRandIns(bean));
                    }
                }
            } catch (Exception e) {

            }
            // Load-more is switched off and mPageNum stays 0, so the placeholder page is never
            // extended.
            mVideoAdapter.setNewData(emptyVideos);
            mHasMore = false;
            mListVideo.finishLoadMore();
            mListVideo.setHasMoreData(false);
            return;
        }
        mListVideo.setVisibility(View.VISIBLE);

        // 显示搜索的结果
        boolean hasMore = videoList == null ? false : videoList.HasMore();
        // First-page layout, in order: collection title, up to ten collections, a "more" entry if
        // there were over ten, video title, then all videos.
        if(mPageNum == 0) {
            List<SearchData> searchDatas = new ArrayList<>();
            if(!ListUtils.isEmpty(collList)) {
                searchDatas.add(SearchData.newTitleCollIns());
                for (int i = 0; i < Math.min(collList.size(), 10); i++) {
                    searchDatas.add(SearchData.newCollIns(collList.get(i)));
                }
                // Example: with 25 collections, ten are shown, the first ten are removed, and the
                // other 15 are kept with page pg for later "more" clicks.
                if(collList.size() > 10) {
                    searchDatas.add(SearchData.newMoreIns());
                    for (int i = 9; i >= 0; i--) {
                        collList.remove(i);
                    }
                    mSearchCollList = collList;
                    mSearchCollList.setCurPage(pg);
                }
            }

            if(!ListUtils.isEmpty(videoList)) {
                searchDatas.add(SearchData.newTitleVideoIns());
                for (int i = 0; i < videoList.size(); i++) {
                    searchDatas.add(SearchData.newVideoIns(videoList.get(i)));
                }
            }
            mVideoAdapter.setNewData(searchDatas);
            mPageNum++;
            mHasMore = hasMore;
            mListVideo.finishLoadMore();
            mListVideo.setHasMoreData(hasMore);
            // Posted so the scroll runs after the new data is laid out. Position 1 is the first
            // item after the leading title row.
            mListVideo.post(new Runnable() {
                @Override
                public void run() {
                    mListVideo.scrollToPositionWithOffset(1, 0);
                }
            });
        } else {
            // A collection page shows up to ten new items, with a "more" entry after them if any
            // are left over. The batch goes before the video title row (type 2), or at the end
            // when there is no such row.
            if(requestMethod == 15) {
                List<SearchData> videos = new ArrayList<>();
                if(!ListUtils.isEmpty(collList)) {
                    for (int i = Math.min(collList.size(), 10) - 1; i >= 0; i--) {
                        videos.add(0, SearchData.newCollIns(collList.get(i)));
                        collList.remove(i);
                    }
                    if(collList.size() > 0) {
                        mSearchCollList = collList;
                        mSearchCollList.setCurPage(pg);
                        videos.add(SearchData.newMoreIns());
                    }
                    // If the list was cleared in the meantime, the page is dropped and leftover
                    // collections stay stored.
                    List<SearchData> collData = mVideoAdapter.getData();
                    if(ListUtils.isEmpty(collData)) {
                        return;
                    }
                    int insertPos = collData.size();
                    // 插入到视频标题之前
                    for (int i = 0; i < collData.size(); i++) {
                        if(collData.get(i).getItemType() == 2) {
                            insertPos = i;
                            break;
                        }
                    }
                    if(insertPos >= 0 ) {
                        final int finalInsertPos = insertPos;
                        mVideoAdapter.addData(insertPos, videos);
                        mListVideo.post(new Runnable() {
                            @Override
                            public void run() {
                                mListVideo.setSelection(finalInsertPos);
                            }
                        });
                    }
                }
            } else if(requestMethod == 16) {
                // A video page appends its items after the existing rows and advances mPageNum.
                // load-more is then finished with the new hasmore flag.
                List<SearchData> searchDatas = new ArrayList<>();
                if(!ListUtils.isEmpty(videoList)) {
                    for (int i = 0; i < videoList.size(); i++) {
                        searchDatas.add(SearchData.newVideoIns(videoList.get(i)));
                    }
                }
                mVideoAdapter.addData2(searchDatas);
                mPageNum++;
                mHasMore = hasMore;
                mListVideo.finishLoadMore();
                mListVideo.setHasMoreData(hasMore);
            }
        }
    }

    // 拼音搜索
    private void goSearch() {
        // Requests pinyin suggestions for the whole typed text, 30 per page. Empty text returns
        // before the title or mCurHotkey change.
        String key = mInputContent.getText().toString();
        if (TextUtils.isEmpty(key) || key.length() < 1)
            return;

        // The title and mCurHotkey switch before the request, so a hot-word response that arrives
        // later no longer replaces the list.
        mTvSearchTitle.setText(getResources().getString(R.string.guss_search));
        mCurHotkey = false;
        DuoUrl url = UrlManager.getSearchPyUrl(key, mPyPage, 30);
        if (url == null) {
            return;
        }
        final String nowKey = key;
        // Page and text are captured so the callback can tell whether the user has typed or
        // deleted since.
        final int nowPyPage = mPyPage;
        RequestPovider.byJson().asyncGet(url, new HttpRequestListener.SimpleRemoteListener<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject json) {
                // Example: typing "a" then "b" quickly; the answer for "a" arrives while the text
                // is "ab" and is dropped.
                if (nowPyPage != mPyPage || !TextUtils.equals(nowKey, mInputContent.getText().toString())) {
                    return;
                }
                dealSearchPy(json);
            }
        }, new HttpRequestListener.ErrorListener() {
            @Override
            public void onError(HttpResult re) {
                mListResult.finishLoadMore();
            }
        });
    }

    /**
     * Reads suggestion strings from "list". An empty first page shows a toast and clears the
     * keyword list. Otherwise the first page replaces the list and later pages are appended, then
     * mPyPage goes up and load-more follows "hasmore" equal to 1.
     */
    private void dealSearchPy(JSONObject json) {
        if (json == null) {
            return;
        }

        // If parsing fails, this empty list is used. On page 0 that leads to the empty case below.
        ArrayList<String> pyKeys = new ArrayList<>();
        try {
            Gson gson = GsonHelper.getGson();
            pyKeys = gson.fromJson(json.getString("list"),
                    new TypeToken<List<String>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ListUtils.isEmpty(pyKeys) && mPyPage == 0) {
            ToastUtils.showLongToast("没有推荐词，换个搜索内容试试");
            mSearchKeyAdapter.setNewData(null);
            return;
        }

        boolean hasmore = JsonUtils.getInt(json, "hasmore", 0) == 1;
        if (mPyPage == 0) {
            mSearchKeyAdapter.setNewData(pyKeys);
        } else {
            mSearchKeyAdapter.addData(pyKeys);
        }

        mPyPage++;
        mPyHasmore = hasmore;
        mListResult.finishLoadMore();
        mListResult.setHasMoreData(hasmore);
    }

    /**
     * Key handling in order: the keyboard first, then back steps one panel left, then up is
     * blocked at the top of the results.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mkeyBoardContainer.onSoftKeyDown(keyCode, event)) {
            return true;
        }

        // Back from the results goes to the keyword list, and from the keyword list to the
        // keyboard. From the keyboard it goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(lastFocusView == 2) {
                mListResult.requestFocus();
                return true;
            } else if(lastFocusView == 1) {
                mkeyBoardContainer.requestFocus();
                return true;
            }
        }

        // Up is consumed while the selection is at positions 0 to 3, so it never reaches the
        // default handling from those items.
        if(keyCode == KeyEvent.KEYCODE_DPAD_UP && mListVideo.hasFocus()) {
            if(mListVideo.getSelectedPosition() == 0 || mListVideo.getSelectedPosition() == 1 || mListVideo.getSelectedPosition() == 2 || mListVideo.getSelectedPosition() == 3) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                // resetToHot runs first and the text is then emptied; no suggestion request is
                // made.
                resetToHot();
                mInputContent.setText("");
                break;
            case R.id.btn_delete:
                String content = mInputContent.getText().toString();
                if(TextUtils.isEmpty(content)) {
                    ToastUtils.showToast("没有搜索内容");
                    break;
                }
                // Drops the last character. If the text is now empty, the hot words come back, and
                // the goSearch below returns at once on the empty text.
                content = content.substring(0, content.length() - 1);
                mInputContent.setText(content);
                if(TextUtils.isEmpty(mInputContent.getText().toString())) {
                    resetToHot();
                }
                // The page is reset so the new suggestions replace the list instead of adding to
                // it.
                mPyPage = 0;
                goSearch();
                break;
        }
    }

    /**
     * Shows the stored hot words again under the hot title and sets mCurHotkey, so later hot-word
     * responses and click sources count as hot-word use.
     */
    private void resetToHot() {
        mTvSearchTitle.setText(getResources().getString(R.string.hot_search));
        mCurHotkey = true;
        mSearchKeyAdapter.setNewData(mResultDataList);
    }
}

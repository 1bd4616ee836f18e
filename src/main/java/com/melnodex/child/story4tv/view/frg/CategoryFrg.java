/*
 * Builds the top tab bar of the home screen and swaps the content fragment below it to match the
 * selected tab. When App.IS_STYLE_NEW is set, the tabs come from the main-tabs endpoint, with a
 * built-in list as fallback; otherwise they come from the paged home endpoint. Fixed tabs for
 * search and "我的" are put in front on the first fill. A selection change waits 200 ms on a
 * main-looper handler before the child fragment is replaced, and the tab's rid is saved so a later
 * launch can restore it. The fragment registers with EventBus when its view is built and
 * unregisters in onDestroy.
 */
package com.melnodex.child.story4tv.view.frg;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.fragment.app.FragmentTransaction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.AppSPUtils;
import com.melnodex.base.utils.ListUtils;
import com.melnodex.child.story4tv.App;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.messagemgr.events.EventMainActionDown;
import com.melnodex.child.story4tv.base.messagemgr.events.EventToUserTab;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.child.story4tv.data.global.Constants;
import com.melnodex.child.story4tv.data.parser.CommonBeanListParser;
import com.melnodex.child.story4tv.data.parser.CommonBeanParser;
import com.melnodex.child.story4tv.data.parser.DuoListParserV2;
import com.melnodex.child.story4tv.network.DuoUrl;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.child.story4tv.network.UrlManagerPhone;
import com.melnodex.child.story4tv.thirdparty.umeng.UMengUtil;
import com.melnodex.child.story4tv.view.adapter.CategoryAdapter;
import com.melnodex.core.delegate.IPredicate;
import com.melnodex.core.utils.JsonUtils;
import com.melnodex.ui.utils.ViewFinder;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CategoryFrg extends LoadableFrg {
  private CategoryAdapter mCatAdapter;
  private boolean mIsListHasFocus = false;
  /**
   * Negative ids keep the fixed tabs apart from server tabs; restoring a server tab only happens
   * for a saved id greater than zero.
   */
  private static final int TAB_ID_MY = -1;
  private static final int TAB_ID_SEARCH = -2;
  private static final String SP_KEY_TAB_ID = "sp_key_tab_id";
  private Handler handler = new Handler(Looper.getMainLooper());
  private boolean isFirst=true;
  /**
   * Every tab added by any parse call accumulates here, and this same list is handed to the
   * adapter.
   */
  DuoList<CommonBean> mCatList = new DuoList<>();
  private TvRecyclerView mCategoryListView = null;
  /**
   * Index of the selected tab. It stays -1 until the first fill sets it.
   */
  private int mCurSel = -1 ;
  @Override
  public View initDataView(final ViewGroup viewGroup) {
    View view = getInflater().inflate(R.layout.frg_main_category2, viewGroup,false);
    mCategoryListView = new ViewFinder(view).findViewById(R.id.rv_top);
    mCatAdapter = new CategoryAdapter(null);
    mCatAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

      }
    });
    mCategoryListView.setAdapter(mCatAdapter);
    mCategoryListView.setOnItemListener(new TvRecyclerView.OnItemListener() {
      @Override
      public void onItemPreSelected(TvRecyclerView tvRecyclerView, View view, int i) {
      }
      @Override
      public void onItemSelected(TvRecyclerView tvRecyclerView, View view, int position) {
        AppLog.e(TAG,"mCategoryListView onItemSelected():"+position);
        // The adapter's position state is reset before the new selection is handled.
        mCatAdapter.resetPos();
        onCatChanged(position);
      }
      @Override
      public void onItemClick(TvRecyclerView tvRecyclerView, View view, int i) {

      }
    });
    // Focus changes update the adapter's highlight for the current tab. Any exception here is sent
    // as an analytics event instead of being thrown.
    mCategoryListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        try {
          AppLog.e("TAG","3.16 onFocusChange:"+hasFocus+
              " isComputing:"+mCategoryListView.isComputingLayout());
          mIsListHasFocus = hasFocus;
          mCatAdapter.updateFocus(hasFocus,mCurSel);
        }catch (Exception e){
          UMengUtil.sendUMengEvent("main_top_tab_exception",e.toString());
        }

      }
    });
    EventBus.getDefault().register(this);
    return view;
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    // Cancels the shake animation and any pending tab switch so that neither runs after the
    // fragment is destroyed.
    if(animator != null){
      animator.cancel();
      animator= null;
    }
    handler.removeCallbacksAndMessages(null);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventActionDown(EventMainActionDown event) {
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventUser(EventToUserTab event) {
    try{
      // In the new-style list, index 1 is the "我的" tab; in the old style it is index 0. Failures
      // are ignored.
      mCategoryListView.setSelection(App.IS_STYLE_NEW ? 1 : 0);
    }catch (Exception e){
    }
  }

  private ValueAnimator animator;
  /**
   * Shakes the view sideways twice, with keyframes 0, y, 0, -y repeated and ending at 0, linearly
   * over 640 ms after a 500 ms delay. A running shake is cancelled first. For example, a padding
   * of 20 px gives y = 10, so the view moves 10 px each way.
   */
  private void shakeView(final View view) {
    if (view==null) return;
      if (animator != null && animator.isRunning()){
        animator.cancel();
      }
      float y = (float) (getResources().getDimension(R.dimen.category_item_padding_left_right) * 0.5);

      animator = ValueAnimator.ofFloat(0,y,0,-y,0,y,0,-y,0);
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
              float animatedValue = (float) animation.getAnimatedValue();
            view.setTranslationX(animatedValue);
          }
      });
      animator.setDuration(640);
      animator.setInterpolator(new LinearInterpolator());
      animator.setStartDelay(500);
      animator.start();
  }

  /**
   * Built-in tabs, each with a rid, a request type and a title. They are used when the new-style
   * response is null or yields no usable tabs.
   */
  private DuoList<CommonBean> getHardCodeNavList() {
    DuoList<CommonBean> tabs = new DuoList<>();
    tabs.add(new CommonBean(29,15,"儿歌",""));
    tabs.add(new CommonBean.Builder().setRid(26).setRequestType(21).setTitle("动画片").build());
    tabs.add(new CommonBean(28,21,"学本领",""));
    tabs.add(new CommonBean(27,15,"故事",""));
    tabs.add(new CommonBean.Builder().setRid(38).setRequestType(21).setTitle("英文动画").build());
    return tabs;
  }

  private int parseDataNew(JSONObject jn, boolean bReload) {
    DuoList<CommonBean> tabs =null;
    if(jn!= null) {
      // Reads the tab list under key "94" and keeps only beans whose method is a video list or an
      // album list.
      tabs= new DuoListParserV2<CommonBean>().parse(jn, "94", CommonBeanParser.getIns(),
          new IPredicate<CommonBean>() {
            @Override
            public boolean isOk(CommonBean bean) {
              return  bean.mMethod == Constants.Method.METHOD_VEDIO_LIST || bean.mMethod == Constants.Method.METHOD_ALBUM_LIST  ;
            }
          }, null);
    }

    if(tabs== null || tabs.size()==0){
      tabs = getHardCodeNavList();
     }
    if (tabs != null &&  tabs.size() > 0) {
      mCatList.appendList(tabs);
      // On the first fill, both fixed tabs are inserted at index 0 one after the other. The result
      // is search at 0, "我的" at 1, and the server tabs from 2 on.
      boolean isFirstFill = ListUtils.isEmpty(mCatAdapter.getData());
      if(isFirstFill){
        CommonBean bar = new CommonBean(TAB_ID_MY, "我的");
        mCatList.add(0, bar);
        bar = new CommonBean(TAB_ID_SEARCH, "搜索");
        mCatList.add(0, bar);
      }
      mCatAdapter.setNewData(mCatList);
      if(isFirstFill ){
        // The default selection is 2, the first server tab. A saved positive id is matched against
        // tabs at index i + 2, so a match at i = 2 selects position 4; a saved -1 selects 1 and -2
        // selects 0. If no tab matches, the selection stays 2, and if several match, the last one
        // wins.
        mCurSel = 2;
        int tabId = AppSPUtils.loadPrefInt(SP_KEY_TAB_ID,0);
        if(tabId > 0){
          for (int i = 0; i < tabs.size(); i++) {
            CommonBean bean = tabs.get(i);
            if(bean.mRid == tabId){
              mCurSel = i+2;
            }
          }
        }else if(tabId == TAB_ID_MY){
          mCurSel = 1;
        }else if(tabId == TAB_ID_SEARCH){
          mCurSel = 0;
        }
        AppLog.e(TAG,"misFirst setSelection():"+mCurSel);
        mCategoryListView.setSelection(mCurSel);

      }
      requestFocus();
    }
    return 2;
  }


  @Override
  protected int parseData(JSONObject jn, boolean bReload) {
    // A null response returns 3 only while no tabs are shown yet; otherwise it returns 2 and keeps
    // the existing bar.
    if (jn == null) {
      if(mCatAdapter == null || ListUtils.isEmpty(mCatAdapter.getData()))
        return 3;
      else {
        return 2;
      }
    }
    if(App.IS_STYLE_NEW){
      return parseDataNew(jn,bReload);
    }

    // In the old style, a curpage that is not greater than _page means this page was already
    // handled, so the current page state is returned unchanged.
    if (JsonUtils.getInt(jn, "curpage", 0) <= _page)
      return getPageState(); // 一个request已标记为End

    DuoList<CommonBean> curList = CommonBeanListParser.Ins.parse(jn);


    if (curList != null && curList.size() > 0) {
      mCatList.appendList(curList);

      boolean isFirstFill = ListUtils.isEmpty(mCatAdapter.getData());
      // The old style prepends only "我的", with id 0, and selects index 1, the first server tab.
      if(isFirstFill){
        CommonBean bar = new CommonBean(0, "我的");
        mCatList.add(0, bar);
      }
      mCatAdapter.setNewData(mCatList);
      if(isFirstFill ){
        mCurSel = 1;
        AppLog.e(TAG,"misFirst setSelection():"+mCurSel);
        mCategoryListView.setSelection(mCurSel);

      }
      requestFocus();

      ++_page;
    }
    return 2;
  }

  private void onCatChanged(final int position){
    AppLog.e(TAG,"onCatChanged()  position:"+position+" mCurSel:"+mCurSel);
    if(mCatAdapter == null){
      return;
    }
    // Selecting the current tab again is ignored, except on the very first call. This lets the
    // initial content fragment be built even when the position equals the restored mCurSel.
    if(position == mCurSel && !isFirst){
      return;
    }

    isFirst=false;
    mCurSel = position ;
    final CommonBean bean =mCatAdapter.getItem(position);
    if(bean != null) {
      // The rid is saved at once, before the delayed switch runs.
      AppSPUtils.savePrefInt(SP_KEY_TAB_ID,bean.mRid);
      // Clearing pending callbacks means that quick moves across several tabs build a fragment
      // only for the tab that stays selected for 200 ms.
      handler.removeCallbacksAndMessages(null);
      handler.postDelayed(()->{
        AppLog.e(TAG,"真正的切换tab:"+position);
        BaseFragment frag;
        // The fixed tabs are recognised by their names. Any other tab gets VideoHomeFrgN or
        // VideoListFrg, depending on the style.
        if(TextUtils.equals(bean.mName,"我的")){
          frag = new UserFragment();
        }else if(TextUtils.equals(bean.mName,"搜索")){
          frag = new SearchMainFragment();
        }else if(App.IS_STYLE_NEW){
          frag = VideoHomeFrgN.newInstance(bean);
        }else{
          frag = VideoListFrg.newInstance(bean);
        }
        try {
          FragmentTransaction ft = getChildFragmentManager().beginTransaction();
          ft.replace(R.id.v_right_container, frag);

          // From API 24 the replacement is committed synchronously; older versions queue it. Both
          // variants allow the commit after the state has been saved, and any exception is
          // swallowed.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ft.commitNowAllowingStateLoss();
          } else {
            ft.commitAllowingStateLoss();
          }
        }catch (Exception e){

        }
       },200);
    }
  }

  /**
   * Reapplies mCurSel and focus to the tab list. Both parse paths call this after each fill.
   */
  public void requestFocus() {
    if (mCategoryListView!= null) {
      AppLog.e(TAG,"requestFocus() setSelection():"+mCurSel);
      mCategoryListView.setSelection(mCurSel);
      mCategoryListView.requestFocus();
    }
  }


  @Override
  void reset() {
  }

  private static final String TAG = "CategoryFrg";

  @Override
  protected DuoUrl getUrl(boolean bReload) {
    // The style flag picks both the endpoint and, in parseData, the parser that reads its
    // response.
    if (App.IS_STYLE_NEW) {
      return UrlManagerPhone.getMainTabs();
    }
    return UrlManager.getHome(_page, _pageSize);
  }

  @Override
  protected boolean getFocusWhenFailed(){
    return true;
  }

}

/*
 * The user page of the TV app shows the login and VIP state, plus up to four favourites and four
 * history entries loaded from the local database, each row with a "more" entry when there are more
 * than four. onCreateView looks up the views, fills the user header, registers with EventBus and
 * loads both lists. The favourites row's height is computed after layout and stored in mRvHeight
 * so the history row can use the same height. User-info events refresh the header at once, while
 * favourite and history events only set dirty flags that onResume uses to reload the lists.
 */
package com.melnodex.child.story4tv.view.frg;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.DensityUtils;
import com.melnodex.base.utils.ListUtils;
import com.melnodex.child.story4tv.App;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.messagemgr.events.EventColl;
import com.melnodex.child.story4tv.base.messagemgr.events.EventHis;
import com.melnodex.child.story4tv.base.messagemgr.events.EventUserInfo;
import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.child.story4tv.data.ShowData;
import com.melnodex.child.story4tv.data.user.DuoUser;
import com.melnodex.child.story4tv.data.user.UserMgr;
import com.melnodex.child.story4tv.db.DaoDbMgr;
import com.melnodex.child.story4tv.db.data.CollData;
import com.melnodex.child.story4tv.db.data.HisData;
import com.melnodex.child.story4tv.media.mgr.DVideoPlayer;
import com.melnodex.child.story4tv.view.activity.BuyVipActivity;
import com.melnodex.child.story4tv.view.activity.CollActivity;
import com.melnodex.child.story4tv.view.activity.HisActivity;
import com.melnodex.child.story4tv.view.activity.LoginActivity;
import com.melnodex.child.story4tv.view.activity.PlayActivity;
import com.melnodex.child.story4tv.view.adapter.CollAdapter;
import com.melnodex.child.story4tv.view.adapter.HisAdapter;
import com.melnodex.child.story4tv.view.utils.CheckUtils;
import com.melnodex.child.story4tv.view.utils.ImageLoaderUtils;
import com.melnodex.child.story4tv.view.utils.UserUtils;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserFragment extends BaseFragment implements View.OnClickListener {
    private ImageView mIvAvatar;
    private TextView mTvUserName, mTvLoginHint, mTvLogin, mTvVip, mTvVipBt, mTvCollMore, mTvHisMore, mTvHis;
    private ImageView mIvVipState;
    private TvRecyclerView mRvColl, mRvHis;
    private CollAdapter mCollAdapter;
    private HisAdapter mHisAdapter;
    /**
     * Dirty flags set by EventBus handlers and cleared in doResume, so each list is reloaded at
     * most once per resume.
     */
    private boolean mIsCollUpdate = false;
    private boolean mIsHisUpdate = false;
    /**
     * True when the database holds more than four entries, which is what shows the "more" label
     * and makes its container focusable.
     */
    private boolean mHasCollMore = false, mHasHisMore = false;
    private View mVCollContainer, mVHisContainer;
    /**
     * Height shared by both rows; it stays 0 until the posted layout runnable in initCollView has
     * run.
     */
    private int mRvHeight = 0;
    /**
     * Starts true and is set from the untruncated history list in getHisData, so the posted
     * runnable only resizes a non-empty history row.
     */
    private boolean mIsHisEmpty = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        // The same view is kept as mTvLogin below, and its clicks go through onClick to
        // onLoginClick.
        view.findViewById(R.id.tv_login).setOnClickListener(this);
        view.findViewById(R.id.v_vip_container).setOnClickListener(this);
        mIvAvatar = view.findViewById(R.id.iv_avatar);
        mTvUserName = view.findViewById(R.id.tv_user_name);
        mTvLoginHint = view.findViewById(R.id.tv_vip_info);
        mTvLogin = view.findViewById(R.id.tv_login);
        mIvVipState = view.findViewById(R.id.iv_user_vip_state);
        mTvVip = view.findViewById(R.id.tv_vip_hint);
        mTvVipBt = view.findViewById(R.id.tv_open_vip);
        // Focus on the whole user block highlights the login text, since the block rather than the
        // text takes D-pad focus.
        view.findViewById(R.id.v_container_user).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mTvLogin.setSelected(hasFocus);
            }
        });
        // D-pad up from the user block moves to the view with id rv_top.
        view.findViewById(R.id.v_container_user).setNextFocusUpId(R.id.rv_top);
        view.findViewById(R.id.v_container_user).setOnClickListener(this);
        View vipContainer = view.findViewById(R.id.v_vip_container);
        vipContainer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mTvVipBt.setSelected(hasFocus);
                // The button text turns dark while focused and light when not, to contrast with
                // its selected background.
                mTvVipBt.setTextColor(Color.parseColor(hasFocus?"#66351d":"#ffcea4"));
            }
        });
        // INVISIBLE rather than GONE keeps the VIP block's space in the layout when payment is
        // hidden.
        vipContainer.setVisibility(CheckUtils.isHidePay() ? View.INVISIBLE : View.VISIBLE);
        // Must run after the header views above are assigned, because it writes to all of them.
        updateUserInfo();
        // Paired with unregister in onDestroyView; the handlers below touch views from this
        // inflation.
        EventBus.getDefault().register(this);

        // These lookups must come before initCollView and initHisView, whose getCollData and
        // getHisData use the "more" labels and containers.
        mRvColl = view.findViewById(R.id.rv_coll);
        mRvHis = view.findViewById(R.id.rv_his);
        mTvHis = view.findViewById(R.id.tv_his);
        mTvCollMore = view.findViewById(R.id.tv_coll_more);
        mTvHisMore = view.findViewById(R.id.tv_his_more);
        mVCollContainer = view.findViewById(R.id.v_coll);
        mVHisContainer = view.findViewById(R.id.v_his);
        // The runnable posted in initCollView runs after initHisView, so mIsHisEmpty is already
        // set when it checks it.
        initCollView(view);
        initHisView(view);
        return view;
    }

    private void initCollView(View view) {
        mCollAdapter = new CollAdapter(null);
        int pad = (int) getResources().getDimension(R.dimen.video_item_padding);
        mRvColl.setSpacingWithMargins(pad, pad * 2);
        mCollAdapter.bindToRecyclerView(mRvColl);
        mRvColl.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                ShowData data = mCollAdapter.getItem(position);
                // The opened favourite's bean goes to the detail page with the "coll_video_user"
                // source tag.
                DVideoPlayer.getIns().openDetailPage(getActivity(), data.getBean(), "coll_video_user", 8);
            }
        });
        // getCollData also sets the "more" label and the row's focusability before the adapter
        // gets the data.
        mCollAdapter.setNewData(getCollData());
        // Posted so the RecyclerView has been measured and getWidth returns its real width.
        view.post(()->{
            int width = mRvColl.getWidth();
            AppLog.e("TAG","2.12 width:"+width+" (width - DensityUtils.dip2px(getAct(), 10))/4:"+(width - DensityUtils.dip2px(getAct(), 10))/4);
            int itemPad = (int) App.getContext().getResources().getDimension(R.dimen.video_item_padding);
            int zm = DensityUtils.dip2px(getAct(), 3);
            // Row height: four items per row, 128:72 cover plus title area and paddings
            int hei = ((width - DensityUtils.dip2px(getAct(), 10))/4 - 2*itemPad - 2 * zm) * 72 / 128 + DensityUtils.dip2px(getAct(), 30) + 2 * itemPad + 2 * zm + 40;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRvColl.getLayoutParams();
            params.height = hei;
            mRvColl.setLayoutParams(params);
            mRvHeight = hei;
            // An empty history row keeps its layout height; getHisData applies mRvHeight later if
            // history is reloaded with entries.
            if(!mIsHisEmpty) {
                LinearLayout.LayoutParams historyParams = (LinearLayout.LayoutParams) mRvHis.getLayoutParams();
                historyParams.height = mRvHeight;
                mRvHis.setLayoutParams(historyParams);
            }
        });
    }

    private DuoList<ShowData> getCollData() {
        DuoList<ShowData> collList = CollData.toShowDataList(DaoDbMgr.Ins().getCollDbHelper().loadAll());
        mHasCollMore = false;
        // Keeps the first four items and removes from the end so indexes don't shift; with 7 items
        // it removes indexes 6, 5 and 4.
        if (!ListUtils.isEmpty(collList) && collList.size() > 4) {
            mHasCollMore = true;
            for (int i = collList.size() - 1; i >= 4; i--) {
                collList.remove(i);
            }
        }
        updateCollMore();
        // An empty row is made unfocusable so D-pad navigation skips it instead of landing on
        // nothing.
        if (!ListUtils.isEmpty(collList)) {
            mRvColl.setFocusable(true);
            mRvColl.setFocusableInTouchMode(true);
        } else {
            mRvColl.setFocusable(false);
            mRvColl.setFocusableInTouchMode(false);
        }
        return collList;
    }

    private void updateCollMore() {
        // INVISIBLE keeps the header row's layout stable whether or not the label shows.
        if (mHasCollMore) {
            mTvCollMore.setVisibility(View.VISIBLE);
        } else {
            mTvCollMore.setVisibility(View.INVISIBLE);
        }
        updateCollViewFocus();
    }

    private void updateCollViewFocus() {
        // The focus and click listeners are only attached when there is more to see; onClick then
        // opens the full favourites page.
        if (mHasCollMore) {
            mVCollContainer.setFocusable(true);
            mVCollContainer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    mTvCollMore.setSelected(hasFocus);
                }
            });
            mVCollContainer.setOnClickListener(this);
        } else {
            mVCollContainer.setFocusable(false);
        }
    }

    private void initHisView(View view) {
        mHisAdapter = new HisAdapter(null);
        int pad = (int) getResources().getDimension(R.dimen.video_item_padding);
        mRvHis.setSpacingWithMargins(pad, pad * 2);
        mHisAdapter.bindToRecyclerView(mRvHis);
        mRvHis.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                HisData data = mHisAdapter.getItem(position);
                // A positive child id plays that episode of resource rid directly; otherwise the
                // entry is turned into a common bean and opens its detail page.
                if (data.getChildId() > 0) {
                    PlayActivity.startCommon(getAct(), data.getRid(), (int) data.getChildId(), "his_video_user", 8);
                } else {
                    DVideoPlayer.getIns().openDetailPage(getActivity(), HisData.toCommonBean(data), "his_video_user", 8);
                }
            }
        });
        mHisAdapter.setNewData(getHisData());
    }

    private List<HisData> getHisData() {
        List<HisData> list = DaoDbMgr.Ins().getHisDbHelper().loadAll();
        // Emptiness is taken before truncation; truncation never empties a list anyway, since it
        // only removes items past index 3.
        mIsHisEmpty = ListUtils.isEmpty(list);
        mHasHisMore = false;
        if (!ListUtils.isEmpty(list) && list.size() > 4) {
            mHasHisMore = true;
            for (int i = list.size() - 1; i >= 4; i--) {
                list.remove(i);
            }
        }
        updateHisMore();
        if (!ListUtils.isEmpty(list)) {
            mRvHis.setFocusable(true);
            mRvHis.setFocusableInTouchMode(true);
        } else {
            mRvHis.setFocusable(false);
            mRvHis.setFocusableInTouchMode(false);
        }
        // On the first load mRvHeight is still 0 and the posted runnable sizes the row; on reloads
        // from doResume the height is applied here.
        if(!ListUtils.isEmpty(list) && mRvHeight > 0) {
            LinearLayout.LayoutParams historyParams = (LinearLayout.LayoutParams) mRvHis.getLayoutParams();
            historyParams.height = mRvHeight;
            mRvHis.setLayoutParams(historyParams);
        }
        return list;
    }

    private void updateHisMore() {
        if (mHasHisMore) {
            mTvHisMore.setVisibility(View.VISIBLE);
        } else {
            mTvHisMore.setVisibility(View.INVISIBLE);
        }
        updateHisViewFocus();
    }

    private void updateHisViewFocus() {
        if (mHasHisMore) {
            mVHisContainer.setFocusable(true);
            mVHisContainer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    mTvHisMore.setSelected(hasFocus);
                }
            });
            mVHisContainer.setOnClickListener(this);
        } else {
            mVHisContainer.setFocusable(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so updateUserInfo can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_InfoChanged(EventUserInfo.InfoChanged msg) {
        updateUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Loginout(EventUserInfo.LoginOut msg) {
        updateUserInfo();
    }

    private void updateUserInfo() {
        // The VIP time text is set before the login check, so it is refreshed in both states.
        UserUtils.setVipTime(mTvVip, getResources().getString(R.string.open_vip_hint));
        DuoUser user = UserMgr.getIns().getCurUser();
        // With no user, every header field returns to its logged-out text and image, and the
        // method returns early.
        if (user == null) {
            mIvAvatar.setImageResource(R.drawable.default_logined_user_avatar);
            mTvUserName.setText("未登录");
            mTvLoginHint.setText(R.string.user_login_hint);
            mTvLogin.setText("立即登录");
            mIvVipState.setImageResource(R.drawable.ic_user_not_vip);
            mTvVipBt.setText("开通VIP");
            return;
        }
        mTvLoginHint.setText("多多号: " + user.getUid());
        // An icon equal to the string "null" is treated like a missing icon and falls back to the
        // default avatar.
        if (!TextUtils.isEmpty(user.getIcon()) && !TextUtils.equals(user.getIcon(), "null")) {
            ImageLoaderUtils.displayImage(user.getIcon(), mIvAvatar, R.drawable.default_logined_user_avatar);
        } else {
            mIvAvatar.setImageResource(R.drawable.default_logined_user_avatar);
        }
        mIvVipState.setImageResource(UserMgr.getIns().isVip() ? R.drawable.ic_user_vip : R.drawable.ic_user_not_vip);
        mTvUserName.setText(user.getName());
        mTvLogin.setText("退出登录");
        // Users who are already VIP see a renewal label instead of the open-VIP label.
        mTvVipBt.setText(UserMgr.getIns().isVip()?"立即续费":"开通VIP");
    }

    @Override
    public void onClick(View v) {
        // The login text and the user block share one action; v_coll and v_his only get this
        // listener while their lists have more entries.
        switch (v.getId()) {
            case R.id.tv_login:
            case R.id.v_container_user:
                onLoginClick();
                break;
            case R.id.v_vip_container:
                onVipClick();
                break;
            case R.id.v_coll:
                CollActivity.doStart(getAct());
                break;
            case R.id.v_his:
                HisActivity.doStart(getAct());
                break;
        }
    }

    private void onVipClick() {
        BuyVipActivity.start(getAct());
    }

    private void onLoginClick() {
        // The same control toggles: it logs out when a user is present and opens the login screen
        // otherwise.
        if (UserMgr.getIns().getCurUser() != null) {
            UserMgr.getIns().logout(getAct());
        } else {
            LoginActivity.start(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        doResume();
    }

    private void doResume() {
        // Each flag is cleared before the reload, so a later event sets it again for the next
        // resume.
        if (mIsCollUpdate) {
            mIsCollUpdate = false;
            mCollAdapter.setNewData(getCollData());
        }
        if (mIsHisUpdate) {
            mIsHisUpdate = false;
            mHisAdapter.setNewData(getHisData());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollUpdate(EventColl msg) {
        // Only marks favourites as stale; the database reload waits until this fragment resumes.
        mIsCollUpdate = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHisUpdate(EventHis.AddHis msg) {
        // Only AddHis events mark history as stale; the list is reloaded in doResume.
        mIsHisUpdate = true;
    }
}

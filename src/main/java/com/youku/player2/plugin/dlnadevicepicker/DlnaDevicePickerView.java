/*
 * Lazily inflated panel that lists DLNA devices and lets the user pick one, refresh the search,
 * open the Wi-Fi settings or send feedback. mDevs is the model it shares with DevListAdapter and
 * DeviceViewHolder. updateModel rebuilds mDevs for the current connection and switches the layer
 * and tip views to match. Connectivity and device-change listeners, registered at inflation, call
 * updateModel while the panel is shown, and a five-second runnable ends each searching state. hide
 * drops the connectivity listener and the queued runnable; onDestroyView also drops the device
 * listener and the scene request.
 */
package com.youku.player2.plugin.dlnadevicepicker;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.layermanager.ILMLayerManager;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr.ConnectivityType;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.WifiUtil;
import com.youku.multiscreen.Client;
import com.youku.oneplayer.core.R;
import com.youku.oneplayer.view.BasePresenter;
import com.youku.oneplayer.view.LazyInflatedView;
import com.youku.player2.anim.ViewAnimations;
import com.youku.player2.widget.ListDividerDecoration;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.bridge.devs.DevsSort;
import com.yunos.tvhelper.ui.bridge.mtop.MtopMemberSceneReq;
import com.yunos.tvhelper.ui.bridge.mtop.MtopMemberSceneResp;
import com.yunos.tvhelper.youku.dlna.api.DlnaApiBu;
import com.yunos.tvhelper.youku.dlna.api.DlnaPublic;

import java.util.ArrayList;
import java.util.List;

public class DlnaDevicePickerView extends LazyInflatedView implements DevicePickerView {
    ImageView mSearchIconView;
    TextView mSearchTitleView;
    DevicePickerPresenter mPresenter;
    /**
     * A device tapped while it was missing from the DLNA registry; mDevsListener selects it once a
     * device change lists it, then clears it.
     */
    Client mPendingDev;
    TextView mProjSenceView;
    FragmentActivity mActivity;
    /**
     * Set only at the end of initUI; until then DeviceViewHolder ignores row taps and refreshData
     * skips re-registering the listener.
     */
    boolean mIsViewCreated = false;
    private TextView mTitleView;

    private LayerLayout mLayerView;
    private TextView mFeedbackView;
    private TextView mProjTipsView;
    private LinearLayout mTipsView;
    private TextView mWifiDeivceView;
    private TextView mWifiSettingView;

    /**
     * One click handler for every button in the panel. Clicks are ignored until setPresenter has
     * supplied a presenter, and ids outside the switch, such as the picker container, fall through
     * with no action.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if(mPresenter == null)
                return;

            switch (v.getId()){
                case R.id.dlna_feedback_btn:
                    mPresenter.gotoWrongreport(mActivity, false);
                    break;
                case R.id.dlna_proj_tips:
                    mPresenter.handleProjTip();
                    break;
                case R.id.dlna_wifi_setting:
                    mPresenter.onToSystemWlanSetting();
                    break;
                case R.id.dlna_refresh_btn:
                    handleDeviceRefresh();
                    break;
                case R.id.dlna_proj_sence:
                    handleProjSence();
                    break;
            }

        }
    };

    /**
     * Adapter over mDevs; a change to mDevs shows only after notifyDataSetChanged is called on
     * this adapter.
     */
    private RecyclerView.Adapter mAdapter = new DevListAdapter(this);

    public DlnaDevicePickerView(Context context, ILMLayerManager<ViewGroup> layerManager, String containerId) {
        super(context, layerManager, containerId, R.layout.plugin_dlna_device);
        // The cast requires the context to be a FragmentActivity; any other context throws
        // ClassCastException here.
        mActivity = (FragmentActivity) context;
    }

    @Override
    protected void onInflate(View root) {

        initUI(root);
    }

    private void initUI(View root){
        mTitleView = (TextView) root.findViewById(R.id.dlna_dev_text);
        mLayerView = (LayerLayout) root.findViewById(R.id.dlna_layerlout);
        mFeedbackView = (TextView) root.findViewById(R.id.dlna_feedback_btn);
        mProjTipsView = (TextView) root.findViewById(R.id.dlna_proj_tips);
        mTipsView = (LinearLayout) root.findViewById(R.id.dlna_tips_view);
        mWifiDeivceView = (TextView) root.findViewById(R.id.wifi_no_device);
        mWifiSettingView = (TextView) root.findViewById(R.id.dlna_wifi_setting);
        mSearchTitleView = (TextView) root.findViewById(R.id.dlna_refresh_title);
        mSearchIconView = (ImageView)root.findViewById(R.id.dlna_refresh_btn);
        mProjSenceView = (TextView)root.findViewById(R.id.dlna_proj_sence);

        mProjTipsView.setOnClickListener(mOnClickListener);
        mFeedbackView.setOnClickListener(mOnClickListener);
        mWifiSettingView.setOnClickListener(mOnClickListener);
        mSearchIconView.setOnClickListener(mOnClickListener);
        mProjSenceView.setOnClickListener(mOnClickListener);
        //特意消费层点击事件，防止层级点击拦截关闭整个层级
        root.findViewById(R.id.device_picker_contaniner).setOnClickListener(mOnClickListener);

        RecyclerView devList = (RecyclerView) root.findViewById(R.id.dlna_dev_list);
        devList.setHasFixedSize(true);
        devList.setLayoutManager(new LinearLayoutManager(getContext()));
        devList.setAdapter(mAdapter);
        devList.addItemDecoration(new ListDividerDecoration(getContext(), 1));

        // Registered on each inflation. hide and onDestroyView unregister the connectivity
        // listener, and refreshData registers it again.
        ConnectivityMgr.getInst().registerConnectivityListener(mConnListener);
        DlnaApiBu.api().devs().registerListener(mDevsListener);
        // Opens the panel in the searching state; the queued runnable swaps the title back to the
        // refresh icon after five seconds.
        showDeviceRefresh();

        // Set only after the listeners and the adapter are in place, so row taps read mDevs
        // through a fully built view.
        mIsViewCreated = true;

        //消费层点击，防止层级点击拦截事件
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    final String tag() {
        return LogEx.tag(this);
    }

    /**
     * Replaces the refresh icon with the searching title, starts a DLNA search and queues the
     * runnable that restores the icon after 5000 ms. Its results come back through mDevsListener.
     */
    final void handleDeviceRefresh() {
        if(mSearchTitleView.getVisibility() == View.INVISIBLE)
            mSearchTitleView.setVisibility(View.VISIBLE);
        mSearchIconView.setVisibility(View.INVISIBLE);
        DlnaApiBu.api().devs().search();
        LegoApp.handler().postDelayed(mSearchDevsRunalbe, 5000L);
    }

    final void handleProjSence(){
        String url = (String)mProjSenceView.getTag();
        if(StrUtil.isValidStr(url)){

        }
    }

    /**
     * Makes the same visual switch as handleDeviceRefresh without starting a search. It returns
     * early before inflation, while the views are still null.
     */
    private void showDeviceRefresh() {
        if(mSearchIconView == null || mSearchTitleView == null)
            return;

        if(mSearchTitleView.getVisibility() == View.INVISIBLE)
            mSearchTitleView.setVisibility(View.VISIBLE);

        mSearchIconView.setVisibility(View.INVISIBLE);
        LegoApp.handler().postDelayed(mSearchDevsRunalbe, 5000L);
    }

    /**
     * Re-renders the list from the current mDevs. Once the view exists, it unregisters the
     * connectivity listener before registering it again.
     */
    public void refreshData(){
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
            if(mIsViewCreated){
                ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
                ConnectivityMgr.getInst().registerConnectivityListener(mConnListener);
            }
        }

        //历史设备列表可能会更新
        if(ConnectivityMgr.getInst().getCurrentConnectivity() == ConnectivityType.WIFI){
            // Removing the queued runnable first restarts the five-second searching period, so an
            // older runnable cannot end it early.
            LegoApp.handler().removeCallbacks(mSearchDevsRunalbe);
            showDeviceRefresh();
        }
    }

    /**
     * Releases what the view registered: both listeners, the queued runnable and any pending scene
     * request. With mDevs set to null DevListAdapter reports zero rows, and updateModel creates a
     * new list if it runs again.
     */
    public void onDestroyView() {
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
        LegoApp.handler().removeCallbacks(mSearchDevsRunalbe);
        DlnaApiBu.api().devs().unregisterListenerIf(mDevsListener);
        SupportApiBu.api().mtop().cancelReqIf(mSenceListener);
        mDevs = null;
    }

    public void onBack(int type) {
        LogEx.i("DevpickerFragment", "onBack:" + type);
    }


    public void setPresenter(DevicePickerPresenter presenter) {
        mPresenter= presenter;
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
        // Setter required by the view contract; the presenter must be a DevicePickerPresenter or
        // the cast throws.
        setPresenter((DevicePickerPresenter)presenter);
    }

    private ConnectivityMgr.IConnectivityListener mConnListener = new ConnectivityMgr.IConnectivityListener() {

        @Override
        public void onConnectivityChanged(ConnectivityType type) {
            // Changes that arrive while the panel is hidden are ignored; show calls updateModel
            // anyway when the panel becomes visible.
            if(!isShow())
                return;
            // update GUI
            updateModel();
        }
    };

    /**
     * Ends the searching state: it hides the title, shows the refresh icon and re-renders the
     * list.
     */
    private Runnable mSearchDevsRunalbe = new Runnable() {

        @Override
        public void run() {
            if(mSearchTitleView != null)
                mSearchTitleView.setVisibility(View.INVISIBLE);
            mSearchIconView.setVisibility(View.VISIBLE);
            if(mAdapter != null)
                mAdapter.notifyDataSetChanged();
        };
    };

    List<Client> mDevs = new ArrayList<Client>();

    private DlnaPublic.IDlnaDevsListener mDevsListener = new DlnaPublic.IDlnaDevsListener() {

        @Override
        public void onDlnaDevsChanged(DlnaDevsManager manager, int reason) {
            // Skips updates while the panel is hidden or not yet inflated, because updateModel
            // writes to the inflated views.
            if(!isShow() || mAdapter == null || mLayerView == null)
                return;

            updateModel();
            // A pending device is selected as soon as the registry lists it, and the return skips
            // the list refresh. Unlike a direct row tap, this path does not hide the panel.
            if(mPendingDev != null){
                if(DlnaApiBu.api().devs().devs().contains(mPendingDev))
                {
                    mPresenter.onDeviceSelected(mPendingDev);
                    mPendingDev = null;
                    return;
                }
            }
            // force refresh
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Receives the response to requestScence and writes its caption and link into mProjSenceView.
     */
    private MtopPublic.IMtopListener<MtopMemberSceneResp> mSenceListener = new SceneListener(this);

    // cached model
    final void updateModel() {
        ConnectivityType type = ConnectivityMgr.getInst().getCurrentConnectivity();
        LogEx.i(tag(), "conn type: " + type);

        // mDevs is null after onDestroyView; recreating it keeps the later clear and addAll calls
        // from failing.
        if (null == mDevs) {
            mDevs = new ArrayList<Client>();
        }

        if (ConnectivityType.WIFI == type) {
            mDevs.clear();
            // Online devices are added before recent ones, which sets the row order.
            mDevs.addAll(DevsSort.getInst().onlineDevs());
            mDevs.addAll(DevsSort.getInst().recentDevs());
        }

        if (ConnectivityType.WIFI == type) {
            if (mDevs.isEmpty())
            {
                mWifiDeivceView.setText(LegoApp.ctx().getString(R.string.devs_title_wifi_nodev, WifiUtil.getSSID()));
                mLayerView.showOneLayer(1);
                mTipsView.setVisibility(View.VISIBLE);
                mFeedbackView.setVisibility(View.VISIBLE);
                mProjSenceView.setVisibility(View.GONE);
                mTitleView.setText(R.string.dlna_not_device_tishi);
            }
            else
            {
                mWifiDeivceView.setText(LegoApp.ctx().getString(R.string.devs_title_wifi, WifiUtil.getSSID()));
                mTitleView.setText(R.string.dlna_select_device);
                mLayerView.showOneLayer(0);
                mAdapter.notifyDataSetChanged();
                mProjSenceView.setVisibility(View.VISIBLE);
            }
            mWifiSettingView.setVisibility(View.GONE);

        } else if (ConnectivityType.NONE == type) {
            // Without a network, layer 1 shows the no-network text and the Wi-Fi settings entry,
            // and the device list is emptied.
            mWifiDeivceView.setText(R.string.devs_title_no_network);
            mLayerView.showOneLayer(1);
            mTipsView.setVisibility(View.GONE);
            mFeedbackView.setVisibility(View.GONE);
            mProjSenceView.setVisibility(View.VISIBLE);
            mWifiSettingView.setVisibility(View.VISIBLE);

            mDevs.clear();
        } else {
            // Any other connection type gets the mobile-data text and the same empty list as no
            // network, but the tips view stays visible.
            mWifiDeivceView.setText(R.string.devs_title_mobile);
            mLayerView.showOneLayer(1);
            mTipsView.setVisibility(View.VISIBLE);
            mFeedbackView.setVisibility(View.GONE);
            mProjSenceView.setVisibility(View.VISIBLE);
            mWifiSettingView.setVisibility(View.VISIBLE);
            mDevs.clear();
        }

        if (ConnectivityType.WIFI == type)
            DlnaApiBu.api().devs().search();

    }

    public void requestScence(){
        // Requests the scene content with scene and device set and every other field sent as "0";
        // SceneListener handles the reply.
        MtopMemberSceneReq request = new MtopMemberSceneReq();
        request.scene = "play_tv";
        request.device = "6";
        request.ytid = "0";
        request.videoId = "0";
        request.channel = "0";
        request.psid = "0";
        request.mediaId = "0";
        request.platform = "0";
        request.uid = "0";
        request.mediaType = "0";
        SupportApiBu.api().mtop().sendReq(request, MtopMemberSceneResp.class, mSenceListener);
    }

    @Override
    public void show() {
        // Visibility is read before super.show, so the model refresh and the fade-in run only when
        // the panel goes from hidden to shown, not on repeated show calls.
        boolean vis = isShow();
        super.show();

        if (!vis) {
            updateModel();
            ViewAnimations.fadeIn(mInflatedView, null);
        }
    }

    @Override
    public void hide() {
        // Before inflation there is no view to hide and no listener to remove.
        if (!isInflated) return;

        boolean vis = mInflatedView.getVisibility() == View.VISIBLE;
        super.hide();

        if (vis) {
            ViewAnimations.fadeOut(mInflatedView, null);
        }

        // The device listener stays registered until onDestroyView, but it ignores changes while
        // the panel is hidden.
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
        LegoApp.handler().removeCallbacks(mSearchDevsRunalbe);
    }

}

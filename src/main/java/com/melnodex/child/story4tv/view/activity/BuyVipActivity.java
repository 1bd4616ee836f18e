/*
 * Shows VIP plans to the signed-in user, gets a QR code or an external order for the focused plan,
 * and polls the server until that plan's trade ends. onCreate fills the user header, registers the
 * pay observer, builds the list, starts polling and loads plans, falling back to a fixed list.
 * Focusing a plan calls PayMgr.payVip, whose listener writes the bitmap and trade id back into the
 * matching PayVipBean; the poll reads the trade id at mCurrentTab. The Shafa channel creates
 * orders through TVPayment on click and switches to WxCode if an order fails. A successful pay
 * event closes the page.
 */
package com.melnodex.child.story4tv.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentActivity;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.ListUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story4tv.AppContext;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.http.HttpResult;
import com.melnodex.child.story4tv.base.messagemgr.MessageID;
import com.melnodex.child.story4tv.base.messagemgr.MessageManager;
import com.melnodex.child.story4tv.base.observer.IPayObserver;
import com.melnodex.child.story4tv.data.parser.JsonListParser;
import com.melnodex.child.story4tv.data.parser.PayVipBeanParser;
import com.melnodex.child.story4tv.data.user.DuoUser;
import com.melnodex.child.story4tv.data.user.UserMgr;
import com.melnodex.child.story4tv.gson.PayVipBean;
import com.melnodex.child.story4tv.network.DuoUrl;
import com.melnodex.child.story4tv.network.HttpRequestListener;
import com.melnodex.child.story4tv.network.RequestPovider;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.child.story4tv.pay.PayMgr;
import com.melnodex.child.story4tv.pay.data.PayChannel;
import com.melnodex.child.story4tv.thirdparty.umeng.UMengLogUtil;
import com.melnodex.child.story4tv.thirdparty.umeng.UMengUtil;
import com.melnodex.child.story4tv.view.adapter.PayAdapter;
import com.melnodex.child.story4tv.view.utils.CheckUtils;
import com.melnodex.child.story4tv.view.utils.ImageLoaderUtils;
import com.melnodex.child.story4tv.view.utils.UserUtils;
import com.melnodex.core.utils.JsonUtils;
import com.melnodex.ui.utils.ViewHelper;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.ixvevio.pay.PayInfo;
import com.ixvevio.pay.TVPayment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyVipActivity extends FragmentActivity {
    private static final String TAG = "BuyVipActivity";
    /**
     * The plan row last scaled up by transSize, kept so it can be scaled back when focus moves.
     */
    private View mLastView;


    private PayAdapter mAdapter;
    private TvRecyclerView mLv;
    private TextView mTitleTv;
    private ImageView mIvCode;
    private TextView mTvCodePrice;
    private TextView mGitvIv;
    private View mVCode;
    private ConstraintLayout mVContainer;


    /**
     * Adapter position of the plan being paid for; updateCode, checkPayResult and the Shafa
     * callbacks all read the item at this index.
     */
    private int mCurrentTab = 0;
    /**
     * Set once a Shafa order cannot be created; from then on getChannel returns WxCode instead of
     * Shafa for this page.
     */
    private boolean mIsShafaFailed = false;

    /**
     * Opens the page only when a user is signed in and returns true; otherwise it goes through
     * LoginActivity.startBuyVip and returns false.
     */
    public static boolean start(Activity context) {
        DuoUser user = UserMgr.getIns().getCurUser();
        if (user != null) {
            context.startActivity(new Intent(context, BuyVipActivity.class));
            return true;
        } else {
            LoginActivity.startBuyVip(context);
            return false;
        }
    }

    /**
     * Payment data arrives keyed by goods id (gid) rather than position, so a reply for a plan
     * that is no longer focused still lands on the right bean.
     */
    private OnGetBitmapListener listener = new OnGetBitmapListener() {

        @Override
        public void onBitmap(Bitmap bitmap, String tradeId, int gid) {
            try {
                // The first bean with that id takes the bitmap and trade id; updateCode then
                // redraws only if the focused plan has a bitmap.
                for (PayVipBean bean : mAdapter.getData()) {
                    if (bean.getId() == gid) {
                        bean.setBitmap(bitmap);
                        bean.setTradeId(tradeId);
                        break;
                    }
                }
                updateCode();
            } catch (Exception e) {
            }
        }

        @Override
        public void onResult(String tradeId, int gid) {
            // For Shafa, the order dialog opens only if the plan whose trade id arrived is still
            // the one at mCurrentTab; otherwise the id is just stored for the next click.
            try {
                for (PayVipBean bean : mAdapter.getData()) {
                    if (bean.getId() == gid) {
                        bean.setTradeId(tradeId);
                        if (isShafa() && mAdapter.getItem(mCurrentTab).getId() == bean.getId()) {
                            openShafa(bean.getName(), bean.getPrice(), bean.getTradeId());
                        }
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * True between onResume and onPause; tells the pay observer whether it can finish the page now
     * or must wait for the next resume.
     */
    private boolean mIsResumeCall = false;
    /**
     * Set when payment succeeds while the page is not resumed; onResume consumes it and finishes
     * the page.
     */
    private boolean mPageBack = false;

    protected IPayObserver mObserver = new IPayObserver() {
        @Override
        public void IPayObserver_Pay(boolean result) {
            if (result) {
                // When resumed, finish after a 200 ms delay through MessageManager; when not,
                // defer the finish to onResume.
                if (mIsResumeCall) {
                    MessageManager.getIns().asyncRun(200, new MessageManager.Runner() {
                        @Override
                        public void call() {
                            doPageBack();
                        }
                    });
                } else {
                    mPageBack = true;
                }
                ToastUtils.showLongToast("支付成功，正在同步信息");
                UMengUtil.sendUMengEvent("buy_vip_result", getUmengKey(), "yinhe_suc");
            } else {
                ToastUtils.showToast("支付未完成");
                UMengUtil.sendUMengEvent("buy_vip_result", getUmengKey(), "yinhe_failed");
            }

        }

        @Override
        public void IPayObserver_ToPayFrg(String vid, int frmRid, int frmPid, int rootid) {

        }

    };
    private TextView mBindVipBtn;
    private ImageView mIvAvatar, mIvVipTag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vip);

        mVContainer = findViewById(R.id.v_container);
        mBindVipBtn = findViewById(R.id.tv_vip_time);
        mIvAvatar = findViewById(R.id.iv_avatar);
        mIvVipTag = findViewById(R.id.iv_vip_tag);
        mTitleTv = findViewById(R.id.tv_user_name);
        mIvCode = findViewById(R.id.iv_qrcode);
        mVCode = findViewById(R.id.v_code);
        mGitvIv = findViewById(R.id.tv_record_num);
        updateUserInfo();
        // Attached here and detached in onDestroy, so pay results reach this page for its whole
        // lifetime, including while paused.
        MessageManager.getIns().attachMessage(MessageID.OBSERVER_PAY, mObserver);
        mTvCodePrice = findViewById(R.id.tv_pay_hint);

        findViewById(R.id.tv_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = "跳转";
                String url = "http://www.tvportal.example/baby/private_policy/vip_service_protocol.html";
                WebViewActivity.start(BuyVipActivity.this, title, url, false);
            }
        });
        // Must run before requestList, whose callbacks fill mAdapter.
        initLv();
        // Starts the 3-second trade poll unless the channel is Shafa, where polling starts only
        // from TVPayment status 11.
        startRequest();
        requestList();
        checkPayType();
        updateShafaView();


    }

    /**
     * Lays out the page for the current channel: the record-number text is hidden for Shafa or
     * when canUseErgePay is true, and the QR panel shows only for non-Shafa channels. Called again
     * after a Shafa failure, when getChannel has switched to WxCode, so the QR panel comes back.
     */
    private void updateShafaView() {
        if (CheckUtils.canUseErgePay() || isShafa()) {
            mGitvIv.setVisibility(View.INVISIBLE);
        } else {
            mGitvIv.setVisibility(View.VISIBLE);
        }
        mVCode.setVisibility(isShafa() ? View.GONE : View.VISIBLE);
        if (isShafa()) {
            mVCode.setVisibility(View.GONE);
            // With no QR panel, the plan list is anchored below the user header, with a margin
            // equal to the font_48 and buy_vip_title_margin_bottom dimensions added together.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(mVContainer);
            constraintSet.connect(R.id.lv_pay, ConstraintSet.TOP, R.id.v_user_info,
                    ConstraintSet.BOTTOM, (int) (getResources().getDimension(R.dimen.font_48) + getResources().getDimension(R.dimen.buy_vip_title_margin_bottom)));
            constraintSet.applyTo(mVContainer);
        } else {
            mVCode.setVisibility(View.VISIBLE);
            // With the QR panel visible, the list's top is aligned to the panel's top.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(mVContainer);
            constraintSet.connect(R.id.lv_pay, ConstraintSet.TOP, R.id.v_code,
                    ConstraintSet.TOP, 0);
            constraintSet.applyTo(mVContainer);
        }

    }

    /**
     * Hides iv_pay_zfb for every channel except Yinhe and HuanWang.
     */
    private void checkPayType() {
        if (getChannel() != PayChannel.Yinhe && getChannel() != PayChannel.HuanWang) {
            findViewById(R.id.iv_pay_zfb).setVisibility(View.GONE);
        }
    }

    /**
     * Both the first callback and the remote-result listener feed afterGetData, so the adapter can
     * be filled twice; the error callback shows the default plans.
     */
    private void requestList() {
        DuoUrl duoUrl = UrlManager.getVipList();
        RequestPovider.byJson().asyncGet(duoUrl, response -> {
            afterGetData(response);
        }, true, new HttpRequestListener.SimpleRemoteListener<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject orgRet) {
                afterGetData(orgRet);
            }
        }, response -> {
            onRequestError();
        });
    }

    /**
     * A null response, a missing "list" array or an empty parsed list all end in the default
     * plans, so the page never shows an empty list.
     */
    private void afterGetData(JSONObject orgRet) {
        if (orgRet == null) {
            onRequestError();
            return;
        }
        JSONArray dataJa = JsonUtils.getJsonArray(orgRet, "list");
        if (dataJa == null) {
            onRequestError();
            return;
        }

        List<PayVipBean> list = JsonListParser.parse(dataJa, new PayVipBeanParser(), null);
        if (ListUtils.isEmpty(list)) {
            list = getDefaultList();
        }
        setList(list);
    }

    /**
     * Replaces all plans and focuses the first one so the remote can move through the list at
     * once.
     */
    private void setList(List<PayVipBean> list) {
        mAdapter.setNewData(list);
        if (mLv != null) {
            mLv.setSelection(0);
            mLv.setFocusableInTouchMode(true);
            mLv.requestFocus();
        }
    }

    private void onRequestError() {
        setList(getDefaultList());
    }

    /**
     * Four fixed plans for when the server list cannot be used; they carry an empty last argument
     * and no bitmap.
     */
    private List<PayVipBean> getDefaultList() {
        List<PayVipBean> list = new ArrayList<>();
        list.add(new PayVipBean(7200, 0, "半年VIP", "折合¥12/月", 1100013, ""));
        list.add(new PayVipBean(12000, 0, "一年VIP", "折合¥10/月", 1100014, ""));
        list.add(new PayVipBean(19900, 0, "三年VIP", "折合¥5.5/月", 1100017, ""));
        list.add(new PayVipBean(59900, 0, "永久VIP", "", 1100015, ""));
        return list;
    }

    private void initLv() {
        mAdapter = new PayAdapter(this);
        mLv = findViewById(R.id.lv_pay);
        mLv.setAdapter(mAdapter);
        mLv.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView tvRecyclerView, View itemView, int position) {
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                AppLog.e(TAG, "onItemSelected():" + position);
                selectItem(position);
                transSize(itemView);
            }

            // Only the Shafa channel reacts to clicks; other channels request the code on focus.
            // The first click requests a trade id, and onResult then opens the dialog; later
            // clicks reuse the stored id.
            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                if (isShafa()) {
                    mCurrentTab = position;
                    PayVipBean item = mAdapter.getItem(position);
                    if (TextUtils.isEmpty(item.getTradeId())) {
                        PayMgr.payVip(PayChannel.Shafa, BuyVipActivity.this, item.getId(), listener);
                    } else {
                        openShafa(item.getName(), item.getPrice(), item.getTradeId());
                    }
                }
            }
        });
    }

    /**
     * Records the focused plan and shows its code if one was already fetched; otherwise non-Shafa
     * channels ask PayMgr for one, with listener receiving the result in onBitmap. Shafa waits for
     * a click.
     */
    private void selectItem(int position) {
        mCurrentTab = position;
        PayVipBean item = mAdapter.getItem(position);
        if (mAdapter.getItem(position).getBitmap() != null) {
            updateCode();
        } else {
            if (isShafa()) {
                //点击才会产生
            } else {
                PayMgr.payVip(getChannel(), this, item.getId(), listener);
            }
        }
    }

    private boolean isShafa() {
        return getChannel() == PayChannel.Shafa;
    }

    /**
     * Builds a one-item TVPayment order that carries the trade id in custom data under "tid".
     * Price is held in hundredths and divided by 100 with integer division: 7200 becomes 72, 19900
     * becomes 199.
     */
    private void openShafa(String goodsNme, int price, String tradeId) {
        PayInfo payInfo = new PayInfo();

        JSONObject customData = new JSONObject();

        try {
            customData.put("tid", tradeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payInfo.setCustomData(customData);
        payInfo.setName(goodsNme);
        payInfo.setQuantity(1);  //数量
        payInfo.setPrice(price / 100);   //单位元
        payInfo.setExtras("收款信息：沙发管家");   //账单备注
        TVPayment.useOldVersion(false);


        // Only status 2 and 11 change state: 2 falls back to the QR flow through onShafaError, 11
        // starts the trade poll; other statuses are only logged.
        TVPayment.create(payInfo, new TVPayment.Callback() {
            @Override
            public void onStatusChanged(int status, PayInfo info) {
                switch (status) {
                    case 1:
                        AppLog.d(TAG, "订单创建成功 " + info.getCallbackOrderID());
                        break;
                    case 12:
                        AppLog.d(TAG, "支付失败 订单号 " + info.getCallbackOrderID());
                        break;
                    case 2:
                        AppLog.d(TAG, "订单创建失败");
                        onShafaError();
                        break;
                    case -1:
                        AppLog.d(TAG, "订单取消: 订单号 " + info.getCallbackOrderID());
                        break;
                    case 11:
                        mHandler.sendEmptyMessage(NEXT_CHECK_MSG);
                        break;
                }
            }
        });
    }

    /**
     * Moves the page off Shafa: once mIsShafaFailed is set, getChannel returns WxCode, so
     * updateShafaView shows the QR panel and selectItem requests a code for the current plan.
     */
    private void onShafaError() {
        Toast.makeText(this, "订单信息请求出错，请退出页面重试", Toast.LENGTH_SHORT).show();
        mIsShafaFailed = true;
        updateShafaView();
        selectItem(mCurrentTab);
    }

    /**
     * Checked in order: the "shafa" build channel wins (WxCode once a Shafa order has failed),
     * then HuanWang, then WxCode if canUseErgePay is true, else Yinhe.
     */
    private PayChannel getChannel() {
        if ("shafa".equals(AppContext.UMENG_CHANNEL)) {
            return mIsShafaFailed? PayChannel.WxCode: PayChannel.Shafa;
        }

        if (CheckUtils.isHuanwangPay()) {
            return PayChannel.HuanWang;
        }
        return CheckUtils.canUseErgePay() ? PayChannel.WxCode : PayChannel.Yinhe;
    }

    private void zoomOut(View view) {
        if (view == null) {
            return;
        }
        ViewHelper.setScaleX(view, 1.0f);
        ViewHelper.setScaleY(view, 1.0f);
    }

    private void zoomIn(View view) {
        if (view == null) {
            return;
        }
        ViewHelper.setScaleX(view, 1.040f);
        ViewHelper.setScaleY(view, 1.040f);
    }

    /**
     * Scales the previously focused row back to 1.0 and the new one to 1.04; both helpers ignore
     * null, so on first focus there is nothing to shrink.
     */
    private void transSize(View view) {
        zoomOut(mLastView);
        zoomIn(view);
        mLastView = view;
    }

    /**
     * Does nothing until the plan at mCurrentTab has a bitmap, so a late callback for another plan
     * cannot replace the shown code.
     */
    private void updateCode() {
        PayVipBean payVipBean = mAdapter.getItem(mCurrentTab);
        Bitmap bitmap = payVipBean.getBitmap();
        if (bitmap == null) {
            return;
        }
        mIvCode.setImageBitmap(bitmap);
        // Price is divided by 100 to show whole units. The spans expect at least 6 characters of
        // formatted text: index 5 is drawn at 0.8 size, index 6 onward at 1.5 size, and everything
        // from index 5 in #cf393a.
        String sub = String.format(getString(R.string.vip_pay_price), payVipBean.getPrice() / 100);
        SpannableString spannableString = new SpannableString(sub);
        spannableString.setSpan(new RelativeSizeSpan(0.8f), 5, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.5f), 6, sub.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#cf393a")), 5, sub.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        mTvCodePrice.setText(spannableString);
    }

    /**
     * Sets the default VIP-time text first so it stays when no user is signed in; the avatar falls
     * back to the default drawable when the icon is empty or the literal "null".
     */
    private void updateUserInfo() {
        final String defaultTime = "您还不是VIP会员，开通享更多权益";
        UserUtils.setVipTime(mBindVipBtn, defaultTime);
        DuoUser user = UserMgr.getIns().getCurUser();
        if (user == null) {
            return;
        }

        String userAvatar = user.getIcon();
        if (!TextUtils.isEmpty(userAvatar) && !TextUtils.equals(userAvatar, "null")) {
            final int DEFAULT_IMAGERES_USER_AVATAR = R.drawable.default_logined_user_avatar;
            ImageLoaderUtils.displayImage(userAvatar, mIvAvatar, DEFAULT_IMAGERES_USER_AVATAR);
        } else {
            final int DEFAULT_IMAGERES_USER_AVATAR = R.drawable.default_logined_user_avatar;
            mIvAvatar.setImageResource(DEFAULT_IMAGERES_USER_AVATAR);
        }
        mIvVipTag.setVisibility(user.isVip() ? View.VISIBLE : View.INVISIBLE);
        mTitleTv.setText(user.getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the observer and clearing the handler keeps pay events and the poll loop from
        // reaching a destroyed page.
        MessageManager.getIns().detachMessage(MessageID.OBSERVER_PAY, mObserver);
        cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsResumeCall = true;
        if (mPageBack) {
            doPageBack();
            mPageBack = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsResumeCall = false;
    }

    private void doPageBack() {
        finish();
    }


    /**
     * Passed to PayMgr.payVip: onBitmap delivers a QR image with its trade id, onResult only a
     * trade id; gid matches a PayVipBean id.
     */
    public interface OnGetBitmapListener {

        void onBitmap(Bitmap bitmap, String tradeId, int gid);

        void onResult(String tradeId, int gid);
    }

    /**
     * Poll interval in milliseconds.
     */
    private int DELAY_TIME = 3000;
    private final int NEXT_CHECK_MSG = 1;

    /**
     * Set on the first non-zero retCode and never cleared, so only one trade result is handled
     * even if earlier requests are still in flight.
     */
    private boolean mHandled = false;

    /**
     * Each message runs one check and queues the next one DELAY_TIME later, so the loop keeps
     * going until cancel() removes it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            checkPayResult();
            mHandler.sendEmptyMessageDelayed(NEXT_CHECK_MSG, DELAY_TIME);
        }
    };

    /**
     * A null token removes every pending message and callback on this handler.
     */
    private void cancel() {
        mHandler.removeCallbacksAndMessages(null);
    }

    private void startRequest() {
        if (isShafa()) {
            return;
        }
        mHandler.sendEmptyMessageDelayed(NEXT_CHECK_MSG, DELAY_TIME);
    }

    /**
     * Reads the trade id of the plan at mCurrentTab; an out-of-range index, an empty id or "0"
     * skips this round while the loop keeps running.
     */
    private void checkPayResult() {
        String tradeId = "";
        if (mCurrentTab >= 0 && mCurrentTab < mAdapter.getItemCount()) {
            tradeId = mAdapter.getItem(mCurrentTab).getTradeId();
        }

        if (TextUtils.isEmpty(tradeId) || TextUtils.equals(tradeId, "0")) {
            return;
        }
        AppLog.e("TAG", "请求 checkPayResult():" + tradeId);
        DuoUrl url = UrlManager.getTradeResult(tradeId);
        RequestPovider.byEncrypJson().asyncPost(url, null, false,
                new HttpRequestListener.RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteStart() {
                    }

                    @Override
                    public void onRemoteResult(JSONObject response) {
                        AppLog.e("TAG", "结果是: " + response);
                        if (mHandled) {
                            return;
                        }
                        if (response != null) {
                            // A retCode of 0 or a null response means the trade is still open and
                            // polling goes on. Any other code ends polling: 200 is success and
                            // refreshes the user; 1 to 198 shows the not-completed toast; anything
                            // else, such as 199, 500 or a negative value, shows the failure toast
                            // and logs errMsg.
                            int retCode = JsonUtils.getInt(response, "retCode", 0);
                            if (retCode != 0) {
                                mHandled = true;
                                UMengLogUtil.sendUmengWxCodePay("pay_suc", 1);
                                cancel();
                                PayMgr.dealBasePayResult(retCode == 200);
                                if (retCode == 200) {
                                    AppLog.e("pay", "支付成功");
                                    UserMgr.getIns().updateInfo(true);
                                } else if (retCode > 0 && retCode < 199) {
                                    ToastUtils.showToast("支付未完成");
                                    AppLog.e("pay", "支付未完成");
                                } else {
                                    ToastUtils.showToast(AppContext.getString(R.string.pay_fail));
                                    AppLog.e("pay", "支付失败:" + JsonUtils.getString(response, "errMsg", "未知错误"));
                                }
                            }
                        }
                    }
                }, new HttpRequestListener.ErrorListener() {

                    @Override
                    public void onError(HttpResult re) {
                    }
                }, true);
    }

    /**
     * Key sent with the buy_vip_result events.
     */
    private String getUmengKey() {
        return "vip";
    }
}

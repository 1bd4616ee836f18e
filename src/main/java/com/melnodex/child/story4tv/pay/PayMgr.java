/*
 * Places a VIP order and spreads the result of a purchase. payVip needs a logged-in user. It
 * builds the order URL from the channel, the user and the goods id, posts it asynchronously and
 * passes the JSON reply to a WxCodePay handler. That handler produces the QR bitmap or the trade
 * id for the caller's listener. dealBasePayResult is the later step: on success it updates local
 * state and announces it through EventBus and the pay observers, and on failure it only notifies
 * the observers.
 */
package com.melnodex.child.story4tv.pay;

import android.app.Activity;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story4tv.App;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.base.http.HttpResult;
import com.melnodex.child.story4tv.base.messagemgr.MessageID;
import com.melnodex.child.story4tv.base.messagemgr.MessageManager;
import com.melnodex.child.story4tv.base.messagemgr.events.EventPay;
import com.melnodex.child.story4tv.base.messagemgr.events.EventUserInfo;
import com.melnodex.child.story4tv.base.observer.IPayObserver;
import com.melnodex.child.story4tv.base.utils.ClearCacheUtils;
import com.melnodex.child.story4tv.data.user.DuoUser;
import com.melnodex.child.story4tv.data.user.UserMgr;
import com.melnodex.child.story4tv.network.DuoUrl;
import com.melnodex.child.story4tv.network.HttpRequestListener;
import com.melnodex.child.story4tv.network.RequestPovider;
import com.melnodex.child.story4tv.network.UrlManager;
import com.melnodex.child.story4tv.pay.PayChannelImpl.WxCodePay;
import com.melnodex.child.story4tv.pay.data.PayChannel;
import com.melnodex.child.story4tv.view.activity.BuyVipActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PayMgr {

    private static final String TAG = "PayMgr";

    public static final int PAY_TYPE_VIP = 1;

    /**
     * 会区分各种渠道  下订单
     * 请求成功后再由 IPayChannel的子类处理
     */
    public static void payVip(final PayChannel pPayChannel, final Activity activity, final int gid,
                              final BuyVipActivity.OnGetBitmapListener listener) {
        // With no current user nothing is requested, and a login prompt is shown instead.
        final DuoUser user = UserMgr.getIns().getCurUser();
        if (user == null) {
            ToastUtils.showToast("请先登录后才能开通VIP哦~");
            return;
        }
        DuoUrl url = UrlManager.getOrderVipUrl(pPayChannel, user.getUid(), user.getOpenId(), gid, user.getName());
        // A null URL means no order can be placed, so the call stops with a failure toast.
        if (url == null) {
            ToastUtils.showLongToast(getResStr(R.string.pay_fail));
            return;
        }

        final IPayChannel payMgr;
        // The handler is WxCodePay whatever pPayChannel is, and the channel only shapes the order
        // URL.
        payMgr = new WxCodePay();
        RequestPovider.byEncrypJson().asyncPost(url, null,
                false, new HttpRequestListener.RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteStart() {

                    }

                    @Override
                    public void onRemoteResult(JSONObject pJson) {
                        AppLog.e(TAG, "pay: " + pJson);
                        payMgr.dealPay(activity, pJson, gid, listener);
                    }
                }, new HttpRequestListener.ErrorListener() {
                    @Override
                    public void onError(HttpResult re) {
                        // A failed order request shows a toast and lets the channel react, and the
                        // listener gets no callback.
                        ToastUtils.showLongToast(getResStr(R.string.pay_order_fail));
                        payMgr.dealNetError();
                    }
                }, true);
    }

    private static String getResStr(int resId) {
        return App.getContext().getResources().getString(resId);
    }

    /**
     * 在这里发EventBus
     */
    public static void dealBasePayResult(final boolean pSuc) {
        if (!pSuc) {
            notifyPayResult(pSuc);
            return;
        }
        // The cache is cleared and the current user marked VIP before any event is posted, so
        // subscribers that read the user see the new state.
        ClearCacheUtils.clearCache(false);

        UserMgr.getIns().getCurUser().setVip(1);
        EventBus.getDefault().post(new EventPay.EventPayVip());
        notifyPayResult(pSuc);
        EventBus.getDefault().post(new EventUserInfo.InfoChanged());
    }


    private static void notifyPayResult(final boolean pSuc) {
        // Observers registered under OBSERVER_PAY receive the flag asynchronously, through the ob
        // that MessageManager.Caller supplies.
        MessageManager.getIns().asyncNotify(MessageID.OBSERVER_PAY, new MessageManager.Caller<IPayObserver>() {
            @Override
            public void call() {
                ob.IPayObserver_Pay(pSuc);
            }
        });
    }

}

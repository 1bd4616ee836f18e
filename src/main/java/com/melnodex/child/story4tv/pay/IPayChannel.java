/*
 * Contract for a payment channel: dealPay handles the order response for a goods id, and
 * dealNetError handles a failed order request.
 */
package com.melnodex.child.story4tv.pay;

import android.app.Activity;

import com.melnodex.child.story4tv.view.activity.BuyVipActivity;

import org.json.JSONObject;

/**
 * 表示一个支付渠道
 */
public interface IPayChannel {

    boolean checkeEnv(Activity activity);

    void dealPay(Activity activity, JSONObject pJson, int pGid, BuyVipActivity.OnGetBitmapListener listener);

    void dealNetError();
}

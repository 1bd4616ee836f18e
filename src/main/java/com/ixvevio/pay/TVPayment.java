package com.ixvevio.pay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ixvevio.pay.db.OrderDatabase;
import com.ixvevio.pay.model.OrderInfo;
import com.ixvevio.pay.net.PayApi;
import com.ixvevio.pay.ui.PaymentActivityV2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Entry of the TV payment: creates the order on the checkout server, keeps it in the local order
 * list and opens the pay page, which reports the result through the Callback.
 */
public class TVPayment {
    public static final int STATUS_CANCELLED = -1;
    public static final int STATUS_CREATED = 1;
    public static final int STATUS_CREATE_FAILED = 2;
    public static final int STATUS_PAID = 11;
    public static final int STATUS_PAY_FAILED = 12;

    public interface Callback {
        void onStatusChanged(int status, PayInfo info);
    }

    /** An order waiting on its pay page, keyed by its trade no (the page's token). */
    static final class Session {
        final PayInfo info;
        final Callback callback;

        Session(PayInfo info, Callback callback) {
            this.info = info;
            this.callback = callback;
        }
    }

    private static final Map<String, Session> sessions = new HashMap<>();
    private static Context appContext;
    private static String appKey;
    private static String appSecret;
    private static boolean hideVirtualButton;
    private static boolean oldVersion;

    /** The app id is the public key of the API; the app key signs the requests. */
    public static void init(Context context, String appId, String appKey) {
        appContext = context.getApplicationContext();
        TVPayment.appKey = appId;
        TVPayment.appSecret = appKey;
        // 没有触屏的设备（电视）隐藏虚拟按键
        hideVirtualButton = !appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    public static boolean hideVirtualButton() {
        return hideVirtualButton;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    /** Picks the order version the checkout server is asked for (sent as "version": 1 old, 2 new). */
    public static void useOldVersion(boolean old) {
        oldVersion = old;
    }

    public static void create(final PayInfo info, final Callback callback) {
        if (appContext == null) {
            callback.onStatusChanged(STATUS_CREATE_FAILED, info);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("name", info.name == null ? "" : info.name);
        params.put("quantity", String.valueOf(info.quantity));
        params.put("price", String.format(Locale.US, "%.2f", info.price));
        params.put("extras", info.extras == null ? "" : info.extras);
        params.put("custom_data", info.customData == null ? "" : info.customData.toString());
        params.put("version", oldVersion ? "1" : "2");
        PayApi.createOrder(params, appKey, appSecret, new PayApi.Callback<OrderInfo>() {
            @Override
            public void onSuccess(OrderInfo order) {
                info.callbackOrderID = order.id;
                OrderDatabase.getInstance(appContext).saveOrder(order.id);
                sessions.put(order.id, new Session(info, callback));
                callback.onStatusChanged(STATUS_CREATED, info);
                Intent intent = new Intent(appContext, PaymentActivityV2.class);
                intent.putExtra(PaymentActivityV2.EXTRA_TOKEN, order.id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }

            @Override
            public void onError(int code, String msg, Throwable e) {
                callback.onStatusChanged(STATUS_CREATE_FAILED, info);
            }
        });
    }

    static Session getSession(String token) {
        return token == null ? null : sessions.get(token);
    }

    static void removeSession(String token) {
        sessions.remove(token);
    }
}

package com.ixvevio.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixvevio.pay.model.OrderInfo;
import com.ixvevio.pay.net.PayApi;

/**
 * Drives the pay page of one order: shows it, then asks the checkout server for its status every
 * 3 s until it is paid, failed or the user gives up.
 */
public class PaymentController {
    private static final long POLL_INTERVAL = 3000;

    private final PaymentView view;
    private final String token;
    private final TVPayment.Session session;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean done;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            PayApi.fetchOrder(token, TVPayment.getAppKey(), TVPayment.getAppSecret(), queryCallback);
        }
    };

    private final PayApi.Callback<OrderInfo> queryCallback = new PayApi.Callback<OrderInfo>() {
        @Override
        public void onSuccess(OrderInfo order) {
            if (order.state == OrderInfo.STATE_PAID) {
                report(TVPayment.STATUS_PAID);
                finishPage();
            } else if (order.state != OrderInfo.STATE_UNPAID) {
                report(TVPayment.STATUS_PAY_FAILED);
                finishPage();
            } else {
                handler.postDelayed(poll, POLL_INTERVAL);
            }
        }

        @Override
        public void onError(int code, String msg, Throwable e) {
            // 查询失败不算支付结果，继续轮询
            handler.postDelayed(poll, POLL_INTERVAL);
        }
    };

    public PaymentController(PaymentView view, String token) {
        this.view = view;
        this.token = token;
        this.session = TVPayment.getSession(token);
    }

    /** Shows the order and starts polling; method 1 = pay by scanning the QR code. */
    public void start(int method) {
        if (session == null) {
            finishPage();
            return;
        }
        PayInfo info = session.info;
        view.setLabel(info.name);
        view.setAmount(info.price * info.quantity);
        view.setExtras(info.extras);
        view.setPaymentUrl("https://checkout.example/api/pay?order_id=" + token + "&method=" + method);
        handler.postDelayed(poll, POLL_INTERVAL);
    }

    public void showPayment() {
        if (session != null) {
            view.onOrderCreated(session.info.getCallbackOrderID());
        }
    }

    /** The user gave up: stops polling and reports the cancel. */
    public void cancel() {
        report(TVPayment.STATUS_CANCELLED);
    }

    /** The page is gone: stops polling and forgets the order. */
    public void release() {
        stop();
        done = true;
        TVPayment.removeSession(token);
    }

    private void report(int status) {
        if (done || session == null) {
            return;
        }
        release();
        session.callback.onStatusChanged(status, session.info);
    }

    private void stop() {
        handler.removeCallbacks(poll);
        PayApi.cancel(queryCallback);
    }

    private void finishPage() {
        if (view instanceof Activity) {
            ((Activity) view).finish();
        }
    }
}

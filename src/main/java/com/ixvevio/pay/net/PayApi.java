package com.ixvevio.pay.net;

import com.ixvevio.pay.model.OrderInfo;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Calls of the checkout server (https://checkout.example/api/). Every request carries app_key and
 * timestamp and is signed with the app secret (SignUtil); replies are {success, data, msg} where data
 * is an order object {trade_no, name, money, time, status}.
 */
public class PayApi {
    private static final String BASE_URL = "https://checkout.example/api/";

    public interface Callback<T> extends PayRequestTask.ResultCallback<T> {
    }

    /** Creates an order from the given goods params; the reply is the new (unpaid) order. */
    public static void createOrder(HashMap<String, String> params, String appKey, String appSecret,
                                   Callback<OrderInfo> callback) {
        String body = SignUtil.buildSignedQuery(withAuth(params, appKey), appSecret);
        new OrderTask(BASE_URL + "order/create", RequestConfig.post(body), callback).execute();
    }

    /** Fetches the details and current status of one order. */
    public static void fetchOrder(String id, String appKey, String appSecret, Callback<OrderInfo> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("trade_no", id);
        String query = SignUtil.buildSignedQuery(withAuth(params, appKey), appSecret);
        new OrderTask(BASE_URL + "order/query?" + query, callback).execute();
    }

    /** Cancels the request running for this callback; its result is then dropped. */
    public static void cancel(Callback<?> callback) {
        PayRequestTask task = PayRequestTask.getTask(callback);
        if (task != null) {
            task.cancel();
        }
    }

    private static HashMap<String, String> withAuth(HashMap<String, String> params, String appKey) {
        params.put("app_key", appKey == null ? "" : appKey);
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }

    private static class OrderTask extends PayRequestTask<OrderInfo> {
        OrderTask(String url, ResultCallback<OrderInfo> callback) {
            super(url, callback);
        }

        OrderTask(String url, RequestConfig config, ResultCallback<OrderInfo> callback) {
            super(url, config, callback);
        }

        @Override
        protected OrderInfo parseData(String response) throws Exception {
            JSONObject obj = new JSONObject(response);
            OrderInfo info = new OrderInfo();
            info.id = obj.getString("trade_no");
            info.name = obj.optString("name");
            info.money = obj.optDouble("money", 0);
            info.time = obj.optString("time");
            info.state = obj.optInt("status", OrderInfo.STATE_UNPAID);
            switch (info.state) {
                case OrderInfo.STATE_UNPAID:
                    info.status = "待支付";
                    break;
                case OrderInfo.STATE_PAID:
                    info.status = "支付成功";
                    break;
                case OrderInfo.STATE_FAILED:
                    info.status = "支付失败";
                    break;
                default:
                    info.status = "已关闭";
                    break;
            }
            return info;
        }
    }
}

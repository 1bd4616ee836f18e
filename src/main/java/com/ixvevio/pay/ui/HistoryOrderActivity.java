/*
 * Lists the orders saved in OrderDatabase and fetches each order's details from the server only
 * when its row is first shown. The activity passes the stored strings, used as order ids, to
 * OrderAdapter. getView shows a loading placeholder and calls PayApi.fetchOrder with a
 * DetailCallback, which stores the reply in detailCache and refreshes the list. OrderViewHolder
 * inflates one row and sets its texts and status colour.
 */
package com.ixvevio.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvevio.pay.R;
import com.ixvevio.pay.TVPayment;
import com.ixvevio.pay.db.OrderDatabase;
import com.ixvevio.pay.model.OrderInfo;
import com.ixvevio.pay.net.PayApi;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HistoryOrderActivity extends Activity {
    private ListView listView;
    OrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shafa_pay_activity_order_list);
        // May be null when nothing is stored or the read fails; the adapter treats null as an
        // empty list.
        List<String> localOrders = OrderDatabase.getInstance(this).loadOrders();
        listView = (ListView) findViewById(R.id.listView);
        adapter = new OrderAdapter(localOrders);
        listView.setAdapter(adapter);
        listView.setSelector(new ColorDrawable(0x99000000));
        LayoutAdjuster.instance.adjust(this);
        findViewById(R.id.shafaPayBackLl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private static class OrderAdapter extends BaseAdapter {
        private List<String> orders;
        /**
         * Holds one entry per order id. No entry means the details were never requested, the id
         * string itself means a request is pending or has failed, and an OrderInfo means the
         * details arrived and can be bound.
         */
        private Map<String, Object> detailCache;

        public OrderAdapter(List<String> orders) {
            this.orders = orders;
            this.detailCache = new HashMap<>();
        }

        @Override
        public int getCount() {
            if (this.orders != null) {
                return this.orders.size();
            }
            return 0;
        }

        @Override
        public String getItem(int position) {
            // Positions past the end give null, and getView then leaves the row's contents as they
            // were.
            if (this.orders != null && position < orders.size()) {
                return orders.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            OrderViewHolder vh = null;
            // A recycled view is reused only when it carries an OrderViewHolder tag; otherwise a
            // new row is inflated and tagged so later recycling finds the holder.
            if (convertView == null || !(convertView.getTag() instanceof OrderViewHolder)) {
                vh = new OrderViewHolder(parent.getContext());
                v = vh.getRootView();
                v.setTag(vh);
            } else {
                vh = (OrderViewHolder) convertView.getTag();
                v = convertView;
            }
            String id = getItem(position);
            if (id != null) {
                Object cached = detailCache.get(id);
                if (cached instanceof OrderInfo) {
                    OrderInfo orderInfo = (OrderInfo) cached;
                    bindOrder(vh, orderInfo);
                } else {
                    vh.setId(id);
                    // Name and status both show the loading text 加载中 until the details arrive.
                    vh.setName("加载中");
                    vh.setStatus("加载中");
                    // The order id is stored as a placeholder so the details are requested only once
                    if (cached == null) {
                        detailCache.put(id, id);
                        PayApi.fetchOrder(id, TVPayment.getAppKey(),
                                TVPayment.getAppSecret(), new DetailCallback(id));
                    }

                }
            }
            return v;
        }

        private static void bindOrder(OrderViewHolder vh, OrderInfo orderInfo) {
            vh.setName(orderInfo.name);
            vh.setStatus(orderInfo.status);
            vh.setMoney(orderInfo.money);
            vh.setTime(orderInfo.time);
            vh.setId(orderInfo.id);
        }

        private class DetailCallback implements PayApi.Callback<OrderInfo> {
            private String orderId;

            public DetailCallback(String orderId) {
                this.orderId = orderId;
            }

            @Override
            public void onSuccess(OrderInfo data) {
                // After the redraw, the next getView for this id finds an OrderInfo and binds
                // every field.
                detailCache.put(orderId, data);
                notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String msg, Throwable e) {
                // Because the error path also stores the id, a failed order is not requested again
                // while this adapter lives, and its row keeps the loading text.
                detailCache.put(orderId, orderId);
                notifyDataSetChanged();
            }

        }
    }

    private static class OrderViewHolder {
        private View rootView;
        private TextView nameView, statusView, idView, timeView, moneyView;

        public OrderViewHolder(Context context) {
            rootView = LayoutInflater.from(context).inflate(R.layout.shafa_pay_item_order, null);
            this.nameView = (TextView) rootView.findViewById(R.id.orderName);
            this.statusView = (TextView) rootView.findViewById(R.id.orderStatus);
            this.idView = (TextView) rootView.findViewById(R.id.orderId);
            this.timeView = (TextView) rootView.findViewById(R.id.orderTime);
            this.moneyView = (TextView) rootView.findViewById(R.id.orderMoney);
            LayoutAdjuster.instance.adjust(rootView);
        }

        public View getRootView() {
            return this.rootView;
        }

        public void setStatus(CharSequence status) {
            this.statusView.setText(status);
            // Pending payment (待支付) shows red, payment succeeded (支付成功) shows green, and any other
            // status, including the loading text, shows white at 0x99 alpha.
            if (status.equals("待支付")) {
                this.statusView.setTextColor(Color.parseColor("#F14242"));
            } else if (status.equals("支付成功")) {
                this.statusView.setTextColor(Color.parseColor("#3EDF69"));
            } else {
                this.statusView.setTextColor(Color.parseColor("#99FFFFFF"));
            }

        }

        public void setName(CharSequence name) {
            this.nameView.setText(name);
        }

        public void setId(String id) {
            this.idView.setText(id);
        }

        public void setMoney(double money) {
            // Example: 12.5 prints as 12.50 元. The decimal mark follows the device locale.
            this.moneyView.setText(String.format(Locale.getDefault(), "%.2f 元", money));
        }

        public void setTime(String time) {
            this.timeView.setText(time);
        }
    }
}

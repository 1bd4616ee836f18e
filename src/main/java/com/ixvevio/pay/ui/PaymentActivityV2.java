/*
 * Payment screen that shows the item label, the amount and a QR code for paying an order, and
 * serves as the PaymentView of a PaymentController. onCreate wires the views, builds the
 * controller from the token in the launching Intent and starts it. The PaymentView methods then
 * fill in the screen, and onOrderCreated renders the order's pay link as a QR code. Leaving needs
 * a second back press within two seconds, which cancels the controller, and onDestroy releases it.
 */
package com.ixvevio.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvevio.pay.PaymentController;
import com.ixvevio.pay.PaymentView;
import com.ixvevio.pay.R;
import com.ixvevio.pay.TVPayment;
import com.ixvevio.pay.qrcode.QrCodeEncoder;

import java.util.Locale;

public class PaymentActivityV2 extends Activity implements PaymentView, View.OnClickListener {
    private static String TAG = "PaymentActivity";
    public static final String EXTRA_TOKEN = "token";

    private View backButton;
    private ImageView qrcodeView;
    private TextView amountView;
    private PaymentController paymentController;
    private long lastBackPressTime;
    private TextView labelView;
    private View orderButton;


    private void startPayment() {
        paymentController.start(1);
    }

    @Override
    public final void setLabel(CharSequence label) {
        Log.d(TAG, "setLabel " + label);
        labelView.setText(label);
    }

    @Override
    public void onBackPressed() {
        long currentTime = SystemClock.uptimeMillis();
        // Example: a press at uptime 10000 shows the toast and records 10000. A press at 11500 is
        // 1500 ms later, so it cancels and finishes. A press at 12500 instead would be 2500 ms
        // later and would only show the toast again.
        if (currentTime - lastBackPressTime > 2000) {
            // The toast says the order is not complete and asks the user to confirm leaving.
            Toast.makeText(this, "订单未完成，确认退出？", Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTime;
        } else {
            if (paymentController != null) {
                paymentController.cancel();
            }
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // The back view routes through onBackPressed, so it also needs the second press to leave.
        if (view.getId() == R.id.shafaPayBackLl) {
            onBackPressed();
        } else if (view.getId() == R.id.shafaPayOrderLl) {
            startActivity(new Intent(this, HistoryOrderActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, which is why it runs first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shafa_pay);
        LayoutAdjuster.instance.adjust(this);
        backButton = findViewById(R.id.shafaPayBackLl);
        backButton.setOnClickListener(this);
        orderButton = findViewById(R.id.shafaPayOrderLl);
        orderButton.setOnClickListener(this);
        labelView = (TextView) this.findViewById(R.id.itemLabelTv);

        qrcodeView = (ImageView) this.findViewById(R.id.shafaPayQrcodeIv);
        amountView = (TextView) this.findViewById(R.id.shafaPayMoneyTv);

        // A missing token extra hands null to the controller.
        paymentController = new PaymentController(this,
                this.getIntent().getStringExtra(EXTRA_TOKEN));
        startPayment();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (paymentController != null) {
            paymentController.release();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the buttons are hidden again when the user comes back from the
        // order history screen.
        if (TVPayment.hideVirtualButton()) {
            VirtualButtons.hide(this);
        }
    }

    @Override
    public final void setAmount(double amount) {
        Log.d(TAG, "setAmount " + amount);
        amountView.setText(String.format(Locale.getDefault(), "%.2f", amount));
    }

    @Override
    public void setPaymentUrl(String url) {
        Log.d(TAG, "setPaymentUrl " + url);
        if (paymentController != null) {
            paymentController.showPayment();
        }
    }

    @Override
    public final void setExtras(CharSequence extras) {
        Log.d(TAG, "setExtras " + extras);
    }

    @Override
    public void onOrderCreated(String tradeNo) {
        Log.d(TAG, "notifyOrderCreated " + tradeNo);
        // Each new order replaces the QR code shown before.
        Bitmap bitmap = QrCodeEncoder.encode("https://checkout.example/api/pay?order_id="
                + tradeNo, 1000);
        qrcodeView.setImageBitmap(bitmap);
    }
}

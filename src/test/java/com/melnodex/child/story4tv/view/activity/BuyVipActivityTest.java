/*
 * Drives the VIP purchase screens with key presses on a 960×540 landscape TV configuration and
 * checks the orders that the content server records. Each test first calls home(), which sets the
 * shared driver d and returns the home activity. The QR codes the app draws are read back with
 * decode(), and the order id cut from the decoded URL is looked up on the server through record().
 * The tests cover the login gate and the served plan list, the WeChat QR order with its polling,
 * and the TV-pay page with its history list and the paid mark that makes the user VIP.
 */
package com.melnodex.child.story4tv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixvevio.pay.db.OrderDatabase;
import com.ixvevio.pay.ui.HistoryOrderActivity;
import com.ixvevio.pay.ui.PaymentActivityV2;
import com.melnodex.child.story4tv.AppContext;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.user.DuoUser;
import com.melnodex.child.story4tv.data.user.UserMgr;
import com.melnodex.child.story4tv.testing.AppHost;
import com.melnodex.child.story4tv.testing.AppRobolectricRunner;
import com.melnodex.child.story4tv.testing.ContentServerProcess;
import com.melnodex.child.story4tv.testing.KeyDriver;
import com.melnodex.child.story4tv.testing.Screens;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Buy VIP (plans, WeChat QR order polled every 3 s, the TV-pay page with its order history, paid). */
@RunWith(AppRobolectricRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class BuyVipActivityTest {
    /**
     * The key driver for the running test, set by home(); every test calls home() before it
     * touches d.
     */
    private KeyDriver d;

    @Test
    public void loginFirstThenPlansFromTheServerAndTheAgreementLink() throws Exception {
        MainActivity main = home();
        // With nobody signed in, start returns false and the login screen opens instead, so
        // followActivities must run before top() shows it.
        assertFalse(BuyVipActivity.start(main));
        d.followActivities();
        assertTrue(d.top() instanceof LoginActivity);
        Browse.login("139");
        d.idle(800); // the login screen goes on to the plans once the user is in
        assertTrue(d.top() instanceof BuyVipActivity);
        // visibleText joins the visible text of the top window into one string, which also serves
        // as the failure message.
        String text = Screens.visibleText(d.topWindow());
        assertTrue(text, text.contains("半年VIP") && text.contains("约¥12/月")); // the built-in fallback says 折合

        // One press down moves focus from the plan list to the agreement link.
        d.press("DPAD_DOWN");
        assertEquals(R.id.tv_agreement, d.focused().getId());
        d.press("DPAD_CENTER");
        assertTrue(d.top() instanceof WebViewActivity);
        // The page is recognised only by the document file name inside the string form of the
        // intent extras.
        assertTrue(d.top().getIntent().getExtras().toString().contains("vip_service_protocol.html"));
    }

    @Test
    public void wechatQrShowsTheRecordedOrderAndKeepsPollingWhileUnpaid() throws Exception {
        MainActivity main = home();
        DuoUser user = Browse.login("139");
        AppContext.UMENG_CHANNEL = "melnodex"; // a build whose channel has no TV pay of its own pays by WeChat QR
        assertTrue(BuyVipActivity.start(main));
        d.followActivities();
        ImageView qr = d.top().findViewById(R.id.iv_qrcode);
        // The QR is drawn only after the order request returns, so the test waits up to 5 s for a
        // drawable.
        assertTrue(AppHost.waitFor(() -> qr.getDrawable() != null, 5000));
        String url = decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        // Everything after "tid=" is taken, so tid must be the URL's last parameter: "…&tid=T42"
        // gives "T42".
        String tid = url.substring(url.indexOf("tid=") + 4);
        JsonObject order = record("orders", "tid", tid);
        assertEquals("wx_native", order.get("channel").getAsString());
        assertEquals(1100013, order.get("gid").getAsLong());
        assertEquals(user.getUid(), order.get("uid").getAsLong());

        // The request count before idling: 6.5 s at a 3 s poll must show at least two more checks,
        // at about 3 s and 6 s.
        int checks = ContentServerProcess.count("/baby/v1/pay/payv2.php");
        d.idle(6500);
        assertTrue(ContentServerProcess.count("/baby/v1/pay/payv2.php") - checks >= 2);
        assertTrue(d.top() instanceof BuyVipActivity);
        // Unpaid polling neither leaves the page nor grants VIP.
        assertFalse(UserMgr.getIns().isVip());

        d.press("BACK"); // polling ends with the screen
        checks = ContentServerProcess.count("/baby/v1/pay/payv2.php");
        // 3.5 s is longer than one poll interval, so an unchanged count shows that no check ran
        // after the screen closed.
        d.idle(3500);
        assertEquals(checks, ContentServerProcess.count("/baby/v1/pay/payv2.php"));
    }

    @Test
    public void tvPayPageSavesItsOrderListedInHistoryAndThePaidMarkMakesVip() throws Exception {
        MainActivity main = home();
        Browse.login("139");
        assertTrue(BuyVipActivity.start(main));
        d.followActivities();
        ViewGroup plans = d.top().findViewById(R.id.lv_pay);
        // The adapter fills in asynchronously; a focused child means the served plans are shown.
        assertTrue(AppHost.waitFor(() -> plans.getFocusedChild() != null, 5000)); // the plans from the server, the first focused
        d.press("DPAD_CENTER"); // the shafa build pays a clicked plan on the TV-pay page
        assertTrue(d.waitFor(() -> d.top() instanceof PaymentActivityV2, 5000));
        Activity page = d.top();
        assertEquals("半年VIP", ((TextView) page.findViewById(R.id.itemLabelTv)).getText().toString());
        // The page carries the clicked plan's label and its price.
        assertEquals("72.00", ((TextView) page.findViewById(R.id.shafaPayMoneyTv)).getText().toString());
        String url = decode(((BitmapDrawable) ((ImageView) page.findViewById(R.id.shafaPayQrcodeIv)).getDrawable()).getBitmap());
        // Nine is the length of "order_id=", so tradeNo is the rest of the URL.
        String tradeNo = url.substring(url.indexOf("order_id=") + 9);
        // The payment module's own order database has stored the trade number, and the history
        // screen lists orders from there.
        assertTrue(OrderDatabase.getInstance(RuntimeEnvironment.getApplication()).loadOrders().contains(tradeNo));
        // The server's record for the trade number holds a JSON string in custom_data whose tid
        // links to the app-side order record, and that record's channel is checked.
        String tid = new JSONObject(record("orders", "trade_no", tradeNo).get("custom_data").getAsString()).getString("tid");
        assertEquals("shafa", record("orders", "tid", tid).get("channel").getAsString());

        // an order the server doesn't know is asked for once: its row stays loading
        OrderDatabase.getInstance(RuntimeEnvironment.getApplication()).saveOrder("C-UNKNOWN");
        // The baseline count of server requests that carry the unknown trade number.
        int asked = ContentServerProcess.count("trade_no=C-UNKNOWN");
        // Right, then OK, moves from the QR to the history button and opens it.
        d.press("DPAD_RIGHT");
        d.press("DPAD_CENTER");
        assertTrue(d.top() instanceof HistoryOrderActivity);
        // The real order's row shows 待支付 once its status has come back.
        assertTrue(AppHost.waitFor(() -> Screens.visibleText(d.topWindow()).contains("待支付"), 5000));
        String text = Screens.visibleText(d.topWindow());
        assertTrue(text, text.contains(tradeNo) && text.contains("半年VIP") && text.contains("72.00 元"));
        d.idle(1000);
        // Exactly one more request after a further second shows that an unknown order is asked for
        // once and not retried.
        assertEquals(asked + 1, ContentServerProcess.count("trade_no=C-UNKNOWN"));
        d.press("BACK");
        assertTrue(d.top() instanceof PaymentActivityV2);

        // Once the server marks the order paid, the payment page's polling picks it up and returns
        // to the home within 8 s.
        ContentServerProcess.markPaid(tradeNo);
        assertTrue(d.waitFor(() -> d.top() instanceof MainActivity, 8000));
        assertTrue(UserMgr.getIns().isVip());
        d.idle(800); // the user's new vip time from the server
        assertTrue(BuyVipActivity.start(main));
        d.followActivities();
        // On reopening, the plans page shows the VIP tag and an expiry line ending in 到期.
        assertEquals(View.VISIBLE, d.top().findViewById(R.id.iv_vip_tag).getVisibility());
        assertTrue(((TextView) d.top().findViewById(R.id.tv_vip_time)).getText().toString().endsWith("到期"));
    }

    /**
     * Starts a fresh driver on the home screen, keeps it in d for the test's later presses, and
     * returns the home activity.
     */
    private MainActivity home() throws Exception {
        d = KeyDriver.home();
        return (MainActivity) d.top();
    }

    /**
     * Fails with a message naming the kind, key and value when the server holds no matching
     * record.
     */
    private static JsonObject record(String kind, String key, String value) {
        JsonObject o = ContentServerProcess.find(kind, key, value);
        assertNotNull(kind + " " + key + "=" + value, o);
        return o;
    }

    /**
     * Copies the bitmap into an ARGB int array, one row per width-sized stride, because
     * RGBLuminanceSource needs that array; HybridBinarizer then thresholds it and getText returns
     * the encoded URL.
     */
    private static String decode(Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // a code as drawn, upright with a narrow margin: read whole, without looking for its finder patterns
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }
}

/*
 * Payment channel that turns an order response into a QR code. It reads code_url and tid from the
 * JSON, encodes the URL into a bitmap on a pool thread and hands the bitmap back on the main
 * thread. When there is no code_url, it reports only the trade id, and only when that id is
 * non-empty and the goods id is positive.
 */
package com.melnodex.child.story4tv.pay.PayChannelImpl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.DensityUtils;
import com.melnodex.child.story4tv.App;
import com.melnodex.child.story4tv.pay.IPayChannel;
import com.melnodex.child.story4tv.thirdparty.umeng.UMengLogUtil;
import com.melnodex.child.story4tv.view.activity.BuyVipActivity;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.core.utils.JsonUtils;

import org.json.JSONObject;

public class WxCodePay implements IPayChannel {

    @Override
    public void dealPay(final Activity activity, JSONObject pJson, int pGid, BuyVipActivity.OnGetBitmapListener listener) {
        final String codeUrl;
        String tradeId;
        codeUrl = JsonUtils.getString(pJson, "code_url", "");
        tradeId = JsonUtils.getString(pJson, "tid", "");
        // Without a code URL nothing is encoded, and an empty tid or a gid of 0 or less ends the
        // call silently.
        if (TextUtils.isEmpty(codeUrl)) {
            if (!TextUtils.isEmpty(tradeId) && pGid > 0) {
                if (listener != null) {
                    listener.onResult(tradeId, pGid);
                }
            }
            return;
        }
        UMengLogUtil.sendUmengWxCodePay("show", 1);
        Log.e("TAG", "test url:" + codeUrl);
        final String tempId = tradeId;
        DuoThreadPool.runThread(DuoThreadPool.JobType.NORMAL, new Runnable() {
            @Override
            public void run() {
                // The QR side is 30% of the screen width, truncated, so a screen 1920 pixels wide
                // gives 576.
                int width = (int) (App.getContext().getResources().getDisplayMetrics().widthPixels * 0.3);
                AppLog.e("TAG", "宽度：" + width + " 300dp:" + DensityUtils.dip2px(App.getContext(), 300.0F));
                Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(codeUrl, width);
                // 主线程更新
                Handler handler = new Handler(Looper.getMainLooper());
                // Encoding runs off the main thread, so the listener callback is posted to the
                // main looper for UI work.
                handler.post(() -> {
                    if (listener != null)
                        listener.onBitmap(bitmap, tempId, pGid);
                });
            }
        });

    }

    @Override
    public boolean checkeEnv(Activity activity) {
        return true;
    }

    @Override
    public void dealNetError() {

    }
}

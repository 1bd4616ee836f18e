/*
 * Binds VIP purchase options to rows showing the price, an optional struck-through original price,
 * an optional tag image, a description and a name. Prices are held in hundredths and shown in
 * whole units by integer division, with the currency sign drawn at half size.
 */
package com.melnodex.child.story4tv.view.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.gson.PayVipBean;
import com.melnodex.child.story4tv.view.utils.ImageLoaderUtils;

public class PayAdapter extends BaseQuickAdapter<PayVipBean, BaseViewHolder> {

    public PayAdapter(Context act) {
        // The Context argument is not used, and the row list starts as null.
        super(R.layout.item_pay_type, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, PayVipBean item) {
        // The row is read again by layout position rather than from the item argument passed to
        // convert.
        PayVipBean price = getItem(helper.getLayoutPosition());
        // Integer division drops the fraction: a price of 1990 is shown as "¥19".
        String priceStr = "¥" + price.getPrice() / 100;
        SpannableString spannableString = new SpannableString(priceStr);
        // Covers only the first character, so just the "¥" is drawn at half the text size.
        spannableString.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        helper.setText(R.id.tv_price, spannableString);

        // An original price of zero or less hides the field, because no discount is shown.
        if (price.getOriprice() > 0) {
            helper.setVisible(R.id.tv_ori_price, true);
            String oriPriceStr = "¥" + price.getOriprice() / 100;
            SpannableString oriPriceSpan = new SpannableString(oriPriceStr);
            oriPriceSpan.setSpan(new StrikethroughSpan(), 0, oriPriceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            helper.setText(R.id.tv_ori_price, oriPriceSpan);
        } else {
            // Passing false hides the view with GONE, so it takes no space.
            helper.setGone(R.id.tv_ori_price, false);
        }

        String tagUrl = price.getTagUrl();
        // A null or empty URL hides the tag image instead of loading it.
        if (TextUtils.isEmpty(tagUrl)) {
            helper.setVisible(R.id.iv_tag, false);
        } else {
            helper.setVisible(R.id.iv_tag, true);
            ImageLoaderUtils.displayImage(tagUrl, (ImageView) helper.getView(R.id.iv_tag));
        }
        helper.setText(R.id.tv_detail, price.getDes());
        helper.setText(R.id.tv_item_title, price.getName());
    }
}

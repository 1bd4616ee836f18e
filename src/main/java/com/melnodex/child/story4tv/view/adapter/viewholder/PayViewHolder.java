/*
 * Supplies the item_pay_type layout and keeps references to its price, original price, detail and
 * title text views and its tag image.
 */
package com.melnodex.child.story4tv.view.adapter.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story4tv.R;

public class PayViewHolder extends ViewHolder {

    public TextView mTvPrice, mTvOriPrice, mTvDetail, mTvTitle;
    public ImageView mIvTag;

    @Override
    protected void initWidgets() {
        // Each cast assumes the layout's view with that id has the matching type; a mismatch
        // throws ClassCastException.
        mTvPrice = (TextView) findViewById(R.id.tv_price);
        mTvOriPrice = (TextView) findViewById(R.id.tv_ori_price);
        mTvDetail = (TextView) findViewById(R.id.tv_detail);
        mTvTitle = (TextView) findViewById(R.id.tv_item_title);
        mIvTag = (ImageView) findViewById(R.id.iv_tag);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_pay_type;
    }

}

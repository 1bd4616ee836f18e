/*
 * Holds references to a video grid cell's widgets, looked up in initWidgets from the layout that
 * getItemLayout returns.
 */
package com.melnodex.child.story4tv.view.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story4tv.R;

public class VideoItemViewHolder extends ViewHolder{
    public TextView mTitleTv;
    public ImageView mImgIv;
    public View mViewContainer;
    public View mVIvBg;    //免费，VIP状态的背景底图
    public ImageView mIvVipTag;

    @Override
    protected void initWidgets() {
        mTitleTv = (TextView)findViewById(R.id.tv_title);
        mImgIv = (ImageView)findViewById(R.id.iv_img);
        // TestAdapter fills only the title and image fields, so these three stay null in holders
        // it builds itself.
        mViewContainer = findViewById(R.id.v_item_container);
        mVIvBg = findViewById(R.id.v_iv_bg);
        mIvVipTag = (ImageView)findViewById(R.id.iv_vip_tag);
    }

    @Override
    protected int getItemLayout() {
        // Must match the layout whose IDs initWidgets looks up.
        return R.layout.item_grid_video;
    }
}

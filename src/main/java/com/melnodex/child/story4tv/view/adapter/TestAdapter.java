/*
 * Fills grid cells for CommonBean items with each item's name and one fixed default image. Cells
 * are recycled, and each cell keeps a VideoItemViewHolder in its tag.
 */
package com.melnodex.child.story4tv.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.view.adapter.viewholder.VideoItemViewHolder;

public class TestAdapter extends ArrayListAdapter<CommonBean> {

    public TestAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new cell is inflated and searched for its views; a recycled convertView already
        // carries its holder as a tag.
        if (convertView == null) {
            VideoItemViewHolder viewHolder = new VideoItemViewHolder();
            convertView = getInflater().inflate(R.layout.item_grid_video, parent, false);
            viewHolder.mTitleTv = (TextView)convertView.findViewById(R.id.tv_title);
            viewHolder.mImgIv = (ImageView)convertView.findViewById(R.id.iv_img);
            convertView.setTag(viewHolder);
        }
        VideoItemViewHolder vh = (VideoItemViewHolder)convertView.getTag();
        CommonBean videoBean = getItem(position);
        if (videoBean != null && vh != null) {
            vh.mTitleTv.setText(videoBean.mName);
            // Every cell gets the same placeholder drawable, whatever the item.
            vh.mImgIv.setImageResource(R.drawable.default_video_item);
        }
        return convertView;
    }
}

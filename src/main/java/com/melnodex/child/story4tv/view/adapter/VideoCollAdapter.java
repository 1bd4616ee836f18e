package com.melnodex.child.story4tv.view.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story4tv.R;

import java.util.List;

/**
 * Episode range labels of the detail page ("1-10", "11-20", ...), one per group of 10 episodes.
 */
public class VideoCollAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public VideoCollAdapter(List<String> data) {
        super(R.layout.item_video_coll, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_title, item);
    }
}

/*
 * Supplies the item_list_category layout and keeps its tv_title Button, which WebListAdapter
 * styles and labels for each row.
 */
package com.melnodex.child.story4tv.view.adapter.viewholder;

import android.widget.Button;

import com.melnodex.child.story4tv.R;

public class NavCategoryViewHolder extends ViewHolder {
    public Button mTitleTv;

    @Override
    protected void initWidgets() {
        mTitleTv = (Button) findViewById(R.id.tv_title);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_list_category;
    }
}

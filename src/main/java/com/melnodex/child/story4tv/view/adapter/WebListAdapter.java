/*
 * Shows WebUrlBean titles in a list and marks the row at a chosen position as selected.
 * CommonListAdapter calls createViewHolder to get holders and setItemData for each row. setSelect
 * only stores the index, so the highlight moves when rows are next bound.
 */
package com.melnodex.child.story4tv.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;

import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.gson.WebUrlBean;
import com.melnodex.child.story4tv.view.adapter.viewholder.NavCategoryViewHolder;

public class WebListAdapter extends CommonListAdapter<WebUrlBean, NavCategoryViewHolder> {

    /**
     * -1 means no row is selected.
     */
    private int mSelPosition = -1;
    private float selectTextSize;
    private float normalTextSize;

    public void setSelect(int position) {
        mSelPosition = position;
    }

    public WebListAdapter(Context act) {
        super(act);
        // Both sizes come from the same dimension, so selected and plain rows differ only in
        // selected state and bold weight.
        selectTextSize = act.getResources().getDimension(R.dimen.font_32);
        normalTextSize = act.getResources().getDimension(R.dimen.font_32);
    }

    @Override
    protected NavCategoryViewHolder createViewHolder() {
        return new NavCategoryViewHolder();
    }

    @Override
    protected void setItemData(int position, NavCategoryViewHolder holder, View convertView) {

        WebUrlBean m = getItem(position);
        // A row with no item or no holder is left unchanged.
        if (m == null || holder == null)
            return;

        if (position == mSelPosition) {
            holder.mTitleTv.setSelected(true);
            holder.mTitleTv.setTypeface(Typeface.DEFAULT_BOLD);
            holder.mTitleTv.setTextColor(0xFFFFFFFF);
            // getDimension returns pixels, hence the pixel unit here.
            holder.mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectTextSize);
        } else {
            holder.mTitleTv.setSelected(false);
            holder.mTitleTv.setTypeface(Typeface.DEFAULT);
            holder.mTitleTv.setTextColor(0xFFFFFFFF);
            holder.mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        }

        holder.mTitleTv.setText(m.getTitle());
    }

}

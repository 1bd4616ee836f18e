/*
 * Draws a category list whose one remembered position is styled differently depending on whether
 * the list currently has focus. updateFocus records that position and focus state and rebinds only
 * that row; convert then colours it white on the selector background when focused, or teal on a
 * transparent background when focus has moved away.
 */
package com.melnodex.child.story4tv.view.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.CommonBean;

import java.util.List;

public class CategoryAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

    /**
     * -1 means no remembered position, so every row uses the normal style.
     */
    private int mFocusPos = -1;
    private boolean mHasFocus;

    public CategoryAdapter(List<CommonBean> data) {
        super(R.layout.item_list_category2, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item) {
        helper.setText(R.id.tv_title, item.mName);
        int pos = helper.getLayoutPosition();
        if (mFocusPos >= 0 && mFocusPos == pos) {
            if (mHasFocus) {
                helper.setTextColor(R.id.tv_title, Color.WHITE);
                helper.setBackgroundRes(R.id.tv_title, R.drawable.selector_tv_category_bg);
            } else {
                // Marks the last chosen category while focus is elsewhere, so the user can still
                // see which one is selected.
                helper.setTextColor(R.id.tv_title, Color.parseColor("#00d3de"));
                helper.setBackgroundColor(R.id.tv_title, Color.TRANSPARENT);
            }
        } else {
            helper.setTextColor(R.id.tv_title, Color.WHITE);
            helper.setBackgroundRes(R.id.tv_title, R.drawable.selector_tv_category_bg);
        }
    }

    public void resetPos() {
        // Does not rebind any row, so the old styling stays visible until those rows are next
        // drawn.
        mFocusPos = -1;
    }

    public void updateFocus(boolean hasFocus, int pos) {
        this.mHasFocus = hasFocus;
        mFocusPos = pos;
        // Only the row at pos is rebound; any row that held the position before keeps its old
        // styling until it is redrawn.
        notifyItemChanged(pos);
    }

}

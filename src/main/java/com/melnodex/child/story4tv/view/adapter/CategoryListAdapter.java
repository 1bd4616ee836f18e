/*
 * Binds CommonBean items into a list of category titles, drawing the row at the selected position
 * in bold and passing title clicks on as positions to a registered listener. setSelect only stores
 * the position, and the change appears when rows are next bound through setItemData.
 */
package com.melnodex.child.story4tv.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;

import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.view.adapter.viewholder.NavCategoryViewHolder;

public class CategoryListAdapter extends CommonListAdapter<CommonBean, NavCategoryViewHolder> {
    /**
     * -1 matches no row, so nothing is bold until setSelect is called.
     */
    private int mSelPosition = -1;
    private float selectTextSize;
    private float normalTextSize;
    private int mNormalColor = Color.parseColor("#663e00");

    private OnItemClickListener mOnClickListener;
    
    public CategoryListAdapter(Context act) {
        super(act);
        // Both sizes read the same dimension, so a selected row differs only in typeface and
        // selected state, not in size or color.
        selectTextSize = act.getResources().getDimension(R.dimen.font_32);
        normalTextSize = act.getResources().getDimension(R.dimen.font_32);
    }

    public void setSelect(int pos) {
        mSelPosition = pos;
    }


    @Override
    protected NavCategoryViewHolder createViewHolder() {
        return new NavCategoryViewHolder();
    }
    
    
    public void setmOnClickListener(OnItemClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }


    @Override
    protected void setItemData(final int position, NavCategoryViewHolder viewHolder, View rootView) {
        final CommonBean item = getItem(position);
        // Skips binding, so a reused row keeps whatever its views last showed.
        if (item == null || viewHolder == null)
            return;

        if (position == mSelPosition) {
            viewHolder.mTitleTv.setSelected(true);
            viewHolder.mTitleTv.setTypeface(Typeface.DEFAULT_BOLD);
            viewHolder.mTitleTv.setTextColor(Color.WHITE);
            viewHolder.mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectTextSize);
        } else {
            viewHolder.mTitleTv.setSelected(false);
            viewHolder.mTitleTv.setTypeface(Typeface.DEFAULT);
            viewHolder.mTitleTv.setTextColor(Color.WHITE);
            viewHolder.mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        }
        
        // The handler reads mOnClickListener at click time, so a listener set after binding still
        // gets clicks, with the position captured at this bind.
        viewHolder.mTitleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnClickListener != null){
                    mOnClickListener.onClick(position);
                }
            }
        });

        viewHolder.mTitleTv.setText(item.mName);
    }
    
    
    public interface OnItemClickListener {
        void onClick(int position);
    }
}

// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library): adapter whose rows pick their layout by
// MultiItemEntity.getItemType(), registered with addItemType(type, layout).
package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private final SparseIntArray mLayouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    protected void addItemType(int type, int layoutResId) {
        mLayouts.put(type, layoutResId);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType();
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        // A type never given to addItemType yields layout 0 in this stub; the library's lookup
        // falls back to its TYPE_NOT_FOUND value instead, and inflating either fails.
        return mLayouts.get(viewType);
    }
}

// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library): a list item that tells its layout type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}

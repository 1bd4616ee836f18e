// Stand-in for TvRecyclerView (com.owen.tvrecyclerview): androidx GridLayoutManager that can keep the
// focused item centred (TvRecyclerView.setSelectedItemAtCentered).
package com.owen.tvrecyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class V7GridLayoutManager extends GridLayoutManager {

    public V7GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        return TvRecyclerView.centerChild(parent, child, immediate) || super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
    }
}

// Stand-in for TvRecyclerView (com.owen.tvrecyclerview): androidx LinearLayoutManager that can keep the
// focused item centred (TvRecyclerView.setSelectedItemAtCentered).
package com.owen.tvrecyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class V7LinearLayoutManager extends LinearLayoutManager {

    public V7LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        return TvRecyclerView.centerChild(parent, child, immediate) || super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
    }
}

// Stand-in for TvRecyclerView (com.owen.tvrecyclerview): vertical grid whose items take LayoutParams.span
// of numColumns units each, placed left to right and wrapping into rows (row height = tallest item).
// It lays out every item (lists here are small) and scrolls by offsetting the children.
package com.owen.tvrecyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {

    public static class LayoutParams extends RecyclerView.LayoutParams {
        /** Units of the row (numColumns) this item takes. */
        public int span = 1;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private static final int NO_OFFSET = Integer.MIN_VALUE;
    private final int mNumColumns;
    private final Rect mInsets = new Rect();
    private int mScroll, mContentHeight;
    private int mPendingPosition = RecyclerView.NO_POSITION, mPendingOffset;
    private int[] mTops = new int[0], mBottoms = new int[0];

    public StaggeredGridLayoutManager(int numColumns) {
        mNumColumns = Math.max(1, numColumns);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof ViewGroup.MarginLayoutParams ? new LayoutParams((ViewGroup.MarginLayoutParams) lp) : new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    /**
     * Always vertical, unlike the library's layout manager, which follows the list's orientation
     * and can also scroll horizontally.
     */
    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mTops = new int[count];
        mBottoms = new int[count];
        int unit = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < count; i++) {
            View v = recycler.getViewForPosition(i);
            addView(v);
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            int span = Math.max(1, Math.min(lp.span, mNumColumns));
            if (unit + span > mNumColumns) {
                y += rowHeight;
                unit = 0;
                rowHeight = 0;
            }
            int left = width * unit / mNumColumns, right = width * (unit + span) / mNumColumns;
            calculateItemDecorationsForChild(v, mInsets);
            int wUsed = mInsets.left + mInsets.right + lp.leftMargin + lp.rightMargin;
            int hUsed = mInsets.top + mInsets.bottom + lp.topMargin + lp.bottomMargin;
            v.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, right - left - wUsed), View.MeasureSpec.EXACTLY),
                    getChildMeasureSpec(getHeight(), getHeightMode(), getPaddingTop() + getPaddingBottom() + hUsed, lp.height, true));
            int h = v.getMeasuredHeight() + hUsed;
            layoutDecoratedWithMargins(v, getPaddingLeft() + left, getPaddingTop() + y, getPaddingLeft() + right, getPaddingTop() + y + h);
            mTops[i] = y;
            mBottoms[i] = y + h;
            rowHeight = Math.max(rowHeight, h);
            unit += span;
        }
        mContentHeight = y + rowHeight;
        int target = mScroll;
        if (mPendingPosition >= 0 && mPendingPosition < count) {
            if (mPendingOffset != NO_OFFSET) {
                target = mTops[mPendingPosition] - mPendingOffset;
            } else if (mTops[mPendingPosition] < mScroll) {
                target = mTops[mPendingPosition];
            } else if (mBottoms[mPendingPosition] > mScroll + visibleHeight()) {
                target = mBottoms[mPendingPosition] - visibleHeight();
            }
        }
        if (!state.isPreLayout()) {
            mPendingPosition = RecyclerView.NO_POSITION;
        }
        mScroll = Math.max(0, Math.min(target, maxScroll()));
        offsetChildrenVertical(-mScroll);
    }

    private int visibleHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int maxScroll() {
        return Math.max(0, mContentHeight - visibleHeight());
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int d = Math.max(-mScroll, Math.min(dy, maxScroll() - mScroll));
        mScroll += d;
        offsetChildrenVertical(-d);
        return d;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return mScroll;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return visibleHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return mContentHeight;
    }

    /** Scrolls just enough to show the item. */
    @Override
    public void scrollToPosition(int position) {
        scrollToPositionWithOffset(position, NO_OFFSET);
    }

    /** Puts the item's top offset pixels below the top edge. */
    public void scrollToPositionWithOffset(int position, int offset) {
        mPendingPosition = position;
        mPendingOffset = offset;
        requestLayout();
    }

    /**
     * Jumps straight to the item without animation, unlike the library's layout manager, which
     * scrolls there with a smooth scroller.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        scrollToPosition(position);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        return TvRecyclerView.centerChild(parent, child, immediate) || super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
    }
}

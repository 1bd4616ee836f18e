// Stand-in for TvRecyclerView (com.owen.tvrecyclerview): a RecyclerView for D-pad use. XML attributes
// (stubs/res/values/attrs.xml): android:orientation, tv_layoutManager, tv_numColumns,
// tv_horizontalSpacingWithMargins, tv_verticalSpacingWithMargins. A child gaining focus is the selected
// item (onItemPreSelected for the one losing it, onItemSelected), a click/OK on a child is onItemClick,
// and reaching the last row (focus or scroll) calls the load-more listener once until finishLoadMore.
// The view's OnFocusChangeListener reports focus entering/leaving the list (itself or any item). When a
// data refresh removes the focused item view, focus stays in the list and returns to the same position.
// Focus given to the list before its items are laid out waits on the list for the selected item.
package com.owen.tvrecyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.story4tv.R;

public class TvRecyclerView extends RecyclerView {

    public interface OnItemListener {
        void onItemPreSelected(TvRecyclerView parent, View itemView, int position);

        void onItemSelected(TvRecyclerView parent, View itemView, int position);

        void onItemClick(TvRecyclerView parent, View itemView, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnItemListener mItemListener;
    private OnLoadMoreListener mLoadMoreListener;
    private OnFocusChangeListener mFocusListener;
    private boolean mHasMoreData = true, mLoadingMore, mCentered, mPendingSelection, mQuiet, mKeepFocus, mHeld;
    private int mSelectedPosition = NO_POSITION;
    private View mSelectedView;
    private int mVerticalSpacing, mHorizontalSpacing;

    private final ViewTreeObserver.OnGlobalFocusChangeListener mFocusWatcher = new ViewTreeObserver.OnGlobalFocusChangeListener() {
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            boolean had = contains(oldFocus), has = contains(newFocus);
            if (newFocus != TvRecyclerView.this) {
                release();
            }
            if (had != has && mFocusListener != null) {
                mFocusListener.onFocusChange(TvRecyclerView.this, has);
            }
            if (mQuiet) {
                return; // settled in onLayout
            }
            View oldItem = had ? itemOf(oldFocus) : null, newItem = has ? itemOf(newFocus) : null;
            if (oldItem == newItem) {
                return;
            }
            int oldPos = oldItem == null ? NO_POSITION : getChildAdapterPosition(oldItem);
            if (oldItem == mSelectedView && oldPos != NO_POSITION && mItemListener != null) {
                mItemListener.onItemPreSelected(TvRecyclerView.this, oldItem, oldPos);
            }
            if (newItem != null) {
                select(newItem);
            }
        }
    };

    private final OnClickListener mItemClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = getChildAdapterPosition(v);
            if (pos != NO_POSITION && mItemListener != null) {
                mItemListener.onItemClick(TvRecyclerView.this, v, pos);
            }
        }
    };

    public TvRecyclerView(Context context) {
        this(context, null);
    }

    public TvRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TvRecyclerView, defStyle, 0);
        String manager = a.getString(R.styleable.TvRecyclerView_tv_layoutManager);
        int columns = Math.max(1, a.getInt(R.styleable.TvRecyclerView_tv_numColumns, 1));
        int orientation = a.getInt(R.styleable.TvRecyclerView_android_orientation, VERTICAL);
        mHorizontalSpacing = a.getDimensionPixelSize(R.styleable.TvRecyclerView_tv_horizontalSpacingWithMargins, 0);
        mVerticalSpacing = a.getDimensionPixelSize(R.styleable.TvRecyclerView_tv_verticalSpacingWithMargins, 0);
        a.recycle();
        if (manager != null && manager.endsWith("StaggeredGridLayoutManager")) {
            setLayoutManager(new StaggeredGridLayoutManager(columns));
        } else if (manager != null && manager.endsWith("GridLayoutManager")) {
            setLayoutManager(new V7GridLayoutManager(context, columns, orientation, false));
        } else {
            setLayoutManager(new V7LinearLayoutManager(context, orientation, false));
        }
        // half the spacing on each side of every item
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect out, View view, RecyclerView parent, State state) {
                out.set(mHorizontalSpacing / 2, mVerticalSpacing / 2,
                        mHorizontalSpacing - mHorizontalSpacing / 2, mVerticalSpacing - mVerticalSpacing / 2);
            }
        });
    }

    public void setOnItemListener(OnItemListener listener) {
        mItemListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        mFocusListener = listener;
    }

    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
    }

    public boolean hasMoreData() {
        return mHasMoreData;
    }

    /** The load started by the listener is over; the next arrival at the last row loads again. */
    public void finishLoadMore() {
        mLoadingMore = false;
    }

    public void setSpacingWithMargins(int verticalSpacing, int horizontalSpacing) {
        mVerticalSpacing = verticalSpacing;
        mHorizontalSpacing = horizontalSpacing;
        invalidateItemDecorations();
    }

    public void setSelectedItemAtCentered(boolean centered) {
        mCentered = centered;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /** Makes the item the selected one and scrolls to it; it takes focus when the list has focus. */
    public void setSelection(int position) {
        mSelectedPosition = position;
        View v = isLayoutRequested() || hasPendingAdapterUpdates() ? null : viewAt(position);
        if (v != null && hasFocus()) {
            v.requestFocus();
            return;
        }
        mPendingSelection = v == null;
        if (position >= 0) {
            scrollToPosition(position);
        }
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(Math.max(0, position), offset);
        } else if (lm instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) lm).scrollToPositionWithOffset(Math.max(0, position), offset);
        }
    }

    /** Same as scrollToPositionWithOffset (not animated in this stand-in). */
    public void smoothScrollToPositionWithOffset(int position, int offset) {
        scrollToPositionWithOffset(position, offset);
    }

    /**
     * Focus given to the list before its selected item is laid out stays on the list (which then prefers itself,
     * so a window leaving touch mode keeps it there) until onLayout hands it to the item.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        boolean took = super.requestFocus(direction, previouslyFocusedRect);
        if (took && isFocused() && getDescendantFocusability() == FOCUS_AFTER_DESCENDANTS) {
            setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
            mHeld = true;
        }
        return took;
    }

    private void release() {
        if (mHeld) {
            mHeld = false;
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        }
    }

    /** Focus coming into the list goes to the selected item when it is laid out. */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        View v = viewAt(mSelectedPosition);
        if (v != null && !isComputingLayout() && v.requestFocus(direction, previouslyFocusedRect)) {
            mPendingSelection = false;
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View before = hasFocus() ? getFocusedChild() : null;
        mQuiet = true;
        try {
            super.onLayout(changed, l, t, r, b);
            boolean restore = mKeepFocus && !mPendingSelection;
            mKeepFocus = false;
            View selected = viewAt(mSelectedPosition);
            if (restore && selected != null && hasFocus()) {
                selected.requestFocus(); // the same item again: no events
                mSelectedView = selected;
                return;
            }
        } finally {
            mQuiet = false;
        }
        if (!hasFocus()) {
            return;
        }
        View selected = viewAt(mSelectedPosition);
        if (selected == null && mHeld && getChildCount() > 0) {
            release(); // none selected: the first item that takes focus
            requestFocus();
            return;
        }
        View now = getFocusedChild();
        if (selected != null) {
            release();
            boolean move = (mPendingSelection || before == null) && selected != now;
            mPendingSelection = false;
            if (move && selected.requestFocus()) {
                return;
            }
        }
        if (before == null && now != null) {
            select(now);
        }
    }

    /** A focused item view removed while the adapter data is rebuilt parks focus on the list itself. */
    @Override
    public void removeViewAt(int index) {
        View child = getChildAt(index);
        if (child != null && child.hasFocus() && isComputingLayout()) {
            int focusability = getDescendantFocusability();
            boolean quiet = mQuiet;
            mQuiet = true;
            setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
            mKeepFocus = requestFocus();
            if (mKeepFocus) {
                mHeld = true; // until onLayout gives it back to the item (RecyclerView leaves a list preferring itself alone)
            } else {
                setDescendantFocusability(focusability);
            }
            mQuiet = quiet;
        }
        super.removeViewAt(index);
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        if (!child.hasOnClickListeners()) {
            child.setOnClickListener(mItemClick);
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if ((dy > 0 && !canScrollVertically(1)) || (dx > 0 && !canScrollHorizontally(1))) {
            loadMore();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalFocusChangeListener(mFocusWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalFocusChangeListener(mFocusWatcher);
        super.onDetachedFromWindow();
    }

    private void select(View item) {
        int pos = getChildAdapterPosition(item);
        if (pos == NO_POSITION) {
            return;
        }
        mSelectedPosition = pos;
        mSelectedView = item;
        if (mItemListener != null) {
            mItemListener.onItemSelected(this, item, pos);
        }
        if (inLastRow(item)) {
            loadMore();
        }
    }

    private void loadMore() {
        if (mLoadMoreListener != null && mHasMoreData && !mLoadingMore) {
            mLoadingMore = true;
            mLoadMoreListener.onLoadMore();
        }
    }

    private boolean inLastRow(View item) {
        Adapter<?> adapter = getAdapter();
        View last = adapter == null ? null : viewAt(adapter.getItemCount() - 1);
        if (last == null) {
            return false;
        }
        return getLayoutManager().canScrollHorizontally() ? item.getLeft() >= last.getLeft() : item.getTop() >= last.getTop();
    }

    private View viewAt(int position) {
        ViewHolder holder = position < 0 ? null : findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private boolean contains(View v) {
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == this) {
                return true;
            }
        }
        return false;
    }

    private View itemOf(View v) {
        return v == this ? null : findContainingItemView(v);
    }

    /** Used by this package's layout managers: scrolls the focused child to the middle when centring is on. */
    static boolean centerChild(RecyclerView parent, View child, boolean immediate) {
        if (!(parent instanceof TvRecyclerView) || !((TvRecyclerView) parent).mCentered) {
            return false;
        }
        boolean horizontal = parent.getLayoutManager().canScrollHorizontally();
        int dx = horizontal ? (child.getLeft() + child.getRight() - parent.getWidth()) / 2 : 0;
        int dy = horizontal ? 0 : (child.getTop() + child.getBottom() - parent.getHeight()) / 2;
        if (immediate) {
            parent.scrollBy(dx, dy);
        } else {
            parent.smoothScrollBy(dx, dy);
        }
        return true;
    }
}

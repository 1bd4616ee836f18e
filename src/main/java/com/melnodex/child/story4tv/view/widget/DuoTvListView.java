/*
 * A list for d-pad navigation that remembers the selected row and its pixel offset when focus
 * leaves and restores both when focus returns. Each up or down key smoothly scrolls the next row
 * to where the middle visible child sits. init routes the base class's item-selected and scroll
 * callbacks through wrappers that update mLastIndex, forward to the caller's listeners and signal
 * the end of the list; the public setters only store the caller's listeners.
 */
package com.melnodex.child.story4tv.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.melnodex.ui.widget.DuoListView;

public class DuoTvListView extends DuoListView implements View.OnKeyListener {

    private OnItemSelectedListener mItemSelectedListener = null;
    private OnScrollListener mScrollListener = null;

    private DuoTvListViewListener mListener = null;

    /**
     * Adapter position of the last selected row, updated on every selection and used to restore it
     * on refocus.
     */
    public int mLastIndex = 0;
    /**
     * Pixel top of that row when focus was lost; 0 if the row was off screen.
     */
    public int mLastTop = 0;

    /**
     * Duration in milliseconds of the smooth scroll for each up or down key.
     */
    private int mScrollDuration = 150;


    public DuoTvListView(Context context) {
        super(context);
        init();
    }

    public DuoTvListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuoTvListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        init();
    }

    private void init() {
        setOnKeyListener(this);
        setSmoothScrollbarEnabled(true);
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (mItemSelectedListener != null) {
                    mItemSelectedListener.onItemSelected(parent, view,
                            position, id);
                }

                mLastIndex = position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (mItemSelectedListener != null) {
                    mItemSelectedListener.onNothingSelected(parent);
                }
            }
        });
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mScrollListener != null) {
                    mScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (mScrollListener != null) {
                    mScrollListener.onScroll(view, firstVisibleItem,
                            visibleItemCount, totalItemCount);
                }

                // End check, e.g. first 10 + visible 5 >= total 15; it holds on every onScroll
                // call while the end is visible, including for an empty list (0 + 0 >= 0).
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (null != mListener) {
                        mListener.onScrollToEnd();
                    }
                }
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // The listener hears the focus change before the selection is restored or the offset
        // saved.
        if (null != mListener) {
            mListener.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        }

        if (gainFocus) {
            // Guards against an adapter that shrank since the index was saved, e.g. mLastIndex 9
            // with only 5 items skips the restore.
            if (mLastIndex >= 0 && mLastIndex < getCount()) {
                setSelectionFromTop(mLastIndex, mLastTop);
            }
        } else {
            int firstPos = getFirstVisiblePosition();
            // Child indexes count from the first visible position, so mLastIndex 7 with first
            // visible 5 reads child 2; a row off screen gives null and a stored top of 0.
            View v = getChildAt(mLastIndex - firstPos);
            mLastTop = v == null ? 0
                    : v.getTop();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_UP) {
            // Only key-down events scroll the list; key releases pass through untouched.
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_UP) {

            int index = this.getSelectedItemPosition()
                    + (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1);

            // At either end of the list the key goes to default handling without a scroll.
            if (index < 0 || index >= this.getCount()) {
                return false;
            }

            // keep the newly selected item at the middle child's position
            View view = this.getChildAt(Math.max(0,
                    (this.getChildCount() + 1) / 2 - 1));
            // (childCount + 1) / 2 - 1 picks the upper middle child: 5 children give index 2, 4
            // give 1; with no children getChildAt(0) is null and nothing scrolls.
            if (view != null) {
                this.smoothScrollToPositionFromTop(index, view.getTop(),
                        mScrollDuration);
            }
        }

        // Returns false in every case so the base view still handles the key and moves the
        // selection itself.
        return false;
    }



    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mItemSelectedListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    public void setOnDuoTvListViewListener(DuoTvListViewListener l) {
        mListener = l;
    }


    public interface DuoTvListViewListener {
        public void onScrollToEnd();

        public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect);
    }

}

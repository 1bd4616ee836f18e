/*
 * Turns a GridView into a d-pad grid that enlarges the selected cell to 104% while the grid has
 * focus, and reports when scrolling reaches the end. init puts wrapper listeners on the base
 * class, and the public setters only store the caller's listeners, which those wrappers call
 * first. Focus and selection changes both go through transSize, which tracks the one enlarged cell
 * in mLastView.
 */
package com.melnodex.child.story4tv.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melnodex.ui.utils.ViewHelper;

public class DuoTvGridView extends GridView {


    /**
     * Mirrors the last focus change, so a selection made while unfocused leaves cells at normal
     * size.
     */
    private boolean mHasFocus = false;

    private OnItemSelectedListener mItemSelectedListener = null;
    private OnScrollListener mScrollListener = null;


    private DuoTvGridViewListener mListener = null;

    public DuoTvGridView(Context context) {
        super(context);
        init();
    }

    public DuoTvGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DuoTvGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public boolean isInTouchMode() {
        // Reports touch mode whenever the grid lacks focus, and defers to the real mode only while
        // focused.
        return hasFocus() == false ? true : super.isInTouchMode();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        mHasFocus = gainFocus;
        if (gainFocus && getChildCount() > 0) {
            // On gaining focus the selection jumps to position 0 and the first child on screen is
            // enlarged; an empty grid skips both.
            setSelection(0);
            transSize(getChildAt(0));
        }

        if (!gainFocus) {
            // Losing focus shrinks the enlarged cell; a null mLastView is ignored.
            zoomOut(mLastView);
        }
    }



    private void init() {
        this.setSmoothScrollbarEnabled(true);
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (mItemSelectedListener != null) {
                    mItemSelectedListener.onItemSelected(parent, view,
                            position, id);
                }
                if (mHasFocus) {
                    DuoTvGridView.this.transSize(view);
                }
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
                // Fires when the last item is in view, e.g. first 8 + visible 4 >= total 12; it
                // runs on each onScroll callback in that state, and also for an empty adapter (0 +
                // 0 >= 0), so the listener can be called repeatedly.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (null != mListener) {
                        mListener.onScrollToEnd();
                    }
                }
            }
        });

    }

    private View mLastView;

    private void transSize(View view) {
        // Restores the previous cell before enlarging the new one; if both are the same view it
        // ends at 1.04.
        zoomOut(mLastView);
        zoomIn(view);
        mLastView = view;
    }

    private void zoomOut(View v) {
        if (v == null)
            return;
        ViewHelper.setScaleX(v, 1.0f);
        ViewHelper.setScaleY(v, 1.0f);
    }

    private void zoomIn(View v) {
        if(v==null)
            return;
        ViewHelper.setScaleX(v, 1.04f);
        ViewHelper.setScaleY(v, 1.04f);
    }



    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        // Only stores the listener, because passing it to super would replace the wrapper from
        // init and stop zooming and end detection.
        mItemSelectedListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    public void setOnDuoTvGridViewListener(DuoTvGridViewListener l) {
        mListener = l;
    }


    public interface DuoTvGridViewListener {
        public void onScrollToEnd();
    }
}

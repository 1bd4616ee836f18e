/*
 * Adapts a GridView to IinnerScroll so InnerScrollView can forward touches to it and ask whether
 * it is at its top. A null grid makes every method return false.
 */
package com.melnodex.ui.widget.innerscroll;

import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

class GridViewInnerScroll implements IinnerScroll {

    private GridView mGridView;

    public GridViewInnerScroll(GridView v) {
        mGridView = v;
    }

    @Override
    public boolean handlEvent(MotionEvent ev) {
        if (mGridView == null) {
            return false;
        }
        return mGridView.dispatchTouchEvent(ev);
    }

    @Override
    public boolean isScrolled() {
        if (mGridView == null) {
            return false;
        }
        // Only the first attached child is checked: any child partly above the grid's top edge
        // counts as scrolled.
        View child = mGridView.getChildAt(0);
        return child != null && child.getTop() < 0;
    }

    @Override
    public boolean isNotStartPos() {
        if (mGridView == null) {
            return false;
        }

        // Any first visible position other than 0 means the grid is away from the start, whatever
        // the child offsets are.
        if (mGridView.getFirstVisiblePosition() != 0) {
            return true;
        }

        // At position 0, the grid is at the start only when the first child's top equals the top
        // padding, for example 8 and 8. An empty grid counts as being at the start.
        return mGridView.getChildAt(0) != null ? mGridView.getChildAt(0).getTop() != mGridView
                .getPaddingTop() : false;
    }

}

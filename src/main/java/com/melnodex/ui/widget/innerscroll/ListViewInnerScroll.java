/*
 * Adapts a ListView to IinnerScroll so InnerScrollView can forward touches to it and test whether
 * it is at its top. Every method returns false when the list is null.
 */
package com.melnodex.ui.widget.innerscroll;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

class ListViewInnerScroll implements IinnerScroll {

    private ListView mListView;

    public ListViewInnerScroll(ListView listview) {
        mListView = listview;
    }

    @Override
    public boolean handlEvent(MotionEvent ev) {
        if (mListView == null) {
            return false;
        }
        return mListView.dispatchTouchEvent(ev);
    }

    @Override
    public boolean isScrolled() {
        if (mListView == null) {
            return false;
        }
        // True only when the first attached child sits partly above the list's top edge. A first
        // child whose top is exactly 0 gives false even if later rows are showing.
        View child = mListView.getChildAt(0);
        return child != null && child.getTop() < 0;
    }

    @Override
    public boolean isNotStartPos() {
        if (mListView == null) {
            return false;
        }

        // Any first visible position other than 0 means the list has scrolled away from its start.
        if (mListView.getFirstVisiblePosition() != 0) {
            return true;
        }

        // At position 0, the list is at the start when the first child's top equals paddingTop,
        // for example 8 and 8. An empty list counts as being at its start.
        return mListView.getChildAt(0) != null ? mListView.getChildAt(0).getTop() != mListView
                .getPaddingTop() : false;
    }

}

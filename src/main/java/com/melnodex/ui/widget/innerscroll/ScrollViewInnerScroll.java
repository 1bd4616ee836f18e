/*
 * Adapts a plain ScrollView to IinnerScroll, using getScrollY both to tell whether it has scrolled
 * and whether it is at its top. A null view reports false everywhere.
 */
package com.melnodex.ui.widget.innerscroll;

import android.view.MotionEvent;
import android.widget.ScrollView;

class ScrollViewInnerScroll implements
        com.melnodex.ui.widget.innerscroll.IinnerScroll {

    private ScrollView mScrollView;

    public ScrollViewInnerScroll(ScrollView scrollView) {
        mScrollView = scrollView;
    }

    @Override
    public boolean handlEvent(MotionEvent ev) {
        if (mScrollView == null) {
            return false;
        }
        return mScrollView.dispatchTouchEvent(ev);
    }

    @Override
    public boolean isScrolled() {
        // Only a positive offset counts as scrolled. A negative one, unlike in isNotStartPos, does
        // not.
        return mScrollView != null && mScrollView.getScrollY() > 0;
    }

    @Override
    public boolean isNotStartPos() {
        // Any nonzero offset means the view is away from its start, so only 0 lets InnerScrollView
        // reclaim a downward drag.
        return mScrollView != null && mScrollView.getScrollY() != 0;
    }
    
}

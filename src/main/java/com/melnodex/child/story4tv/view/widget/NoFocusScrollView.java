package com.melnodex.child.story4tv.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that never takes focus, handles no keys and does not scroll to a focused
 * child by itself: the keys reach the activity and its children, and the owner scrolls with
 * smoothScrollTo.
 */
public class NoFocusScrollView extends HorizontalScrollView {

    public NoFocusScrollView(Context context) {
        super(context);
        setFocusable(false);
    }

    public NoFocusScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
    }

    public NoFocusScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(false);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }
}

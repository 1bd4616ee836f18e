/*
 * Lets InnerScrollView forward touch events to a nested scrollable view and query its position.
 */
package com.melnodex.ui.widget.innerscroll;

import android.view.MotionEvent;

public interface IinnerScroll {

    public abstract boolean handlEvent(MotionEvent ev);

    public abstract boolean isScrolled();

    public abstract boolean isNotStartPos();

}

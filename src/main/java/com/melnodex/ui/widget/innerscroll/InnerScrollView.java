/*
 * A ScrollView with a header area that shares one vertical drag with a nested scrollable view
 * reached through IinnerScroll. The outer view scrolls itself until the header (mHeaderHeight
 * pixels) has scrolled away, then passes the drag to the inner view. It hands the drag back when
 * the finger moves down and the inner view is at its start. Ownership switches are marked in
 * mIsInnerHandleEv and made by sending synthetic events: CANCEL to the side giving up the gesture
 * and DOWN to the side taking it. mLastX/mLastY hold the previous event's raw coordinates and
 * drive every direction test.
 */
package com.melnodex.ui.widget.innerscroll;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.melnodex.base.log.AppLog;

public class InnerScrollView extends ScrollView {

    private static final String TAG = "KwScrollView";
    private int mHeaderHeight = 0;
    /**
     * In raw pixels: vertical moves smaller than this are not intercepted.
     */
    private int minScrollDistance = 5;
    private IinnerScroll mInnerScroll;
    /**
     * True while the inner view owns the current gesture. It is reset on each DOWN and switched by
     * turnToInner and turnToSelf.
     */
    private boolean mIsInnerHandleEv;
    private float mLastY, mLastX;

    public InnerScrollView(Context context) {
        super(context);
    }

    public InnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs only if the inner view owns the gesture. It then sends the inner view a CANCEL so it
     * drops its touch state, and the outer view keeps the drag.
     */
    private void turnToSelf(MotionEvent ev) {
        if (!mIsInnerHandleEv) {
            return;
        }
        mIsInnerHandleEv = false;
        postInnerEv(ev, MotionEvent.ACTION_CANCEL);
    }

    private void postInnerEv(MotionEvent ev, int action) {
        // The synthetic event keeps the original down and event times and the current point with
        // meta state 0, so it continues the same gesture.
        MotionEvent cancelEvent = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), action,
                ev.getX(), ev.getY(), 0);
        try {
            mInnerScroll.handlEvent(cancelEvent);
            cancelEvent.recycle();
        } catch (Exception e) {
            AppLog.e(TAG, e);
        }
    }

    /**
     * Does nothing if the inner view already owns the gesture, so the CANCEL/DOWN pair is sent
     * once per handoff.
     */
    private void turnToInner(MotionEvent ev) {
        if (mIsInnerHandleEv) {
            return;
        }

        // The outer view is cancelled before the inner view receives DOWN, so both views never
        // track the drag at once.
        mIsInnerHandleEv = true;
        // 发送cancel
        this.postSelfEv(ev, MotionEvent.ACTION_CANCEL);
        // 发送down
        this.postInnerEv(ev, MotionEvent.ACTION_DOWN);
    }
    
    /**
     * This calls super.dispatchTouchEvent, not the override, so the synthetic event skips the
     * handoff checks in this class.
     */
    private void postSelfEv(MotionEvent ev, int action) {
        MotionEvent cancelEvent = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), action,
                ev.getX(), ev.getY(), 0);
        try {
            super.dispatchTouchEvent(cancelEvent);
            cancelEvent.recycle();
        } catch (Exception e) {
            AppLog.e(TAG, e);
        }
    }

    public int getScrHeaderHeight() {
        return mHeaderHeight;
    }

    /**
     * Should be the pixel height scrolled away before upward drags go to the inner view. With the
     * default 0, every upward move goes to the inner view.
     */
    public void setScrHeaderHegiht(int height) {
        mHeaderHeight = height;
    }

    /**
     * 设置InnerScroll实现
     * 
     * @param innerScroll
     */
    public void setInnerScroll(IinnerScroll innerScroll) {
        mInnerScroll = innerScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 如果没有inner，则进入默认行为
        if (mInnerScroll == null) {
            return super.dispatchTouchEvent(ev);
        }
        // 向下拖动且inner已在起始位置时，向inner发送cancel，交还给自身处理
        if ((ev.getRawY() - mLastY) > 0
                && ev.getAction() == MotionEvent.ACTION_MOVE && !mInnerScroll.isNotStartPos()) {
            this.turnToSelf(ev);
        }
        else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A new gesture always starts with the outer view in charge.
            mIsInnerHandleEv = false;
        }
        // KwScrollView处理范围Touch事件
        boolean handled = super.dispatchTouchEvent(ev);
        // The last position is updated only after super has dispatched, so onInterceptTouchEvent
        // and onTouchEvent compare against the previous event during this call.
        mLastX = ev.getRawX();
        mLastY = ev.getRawY();
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 竖直滑动时才拦截
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float x = ev.getRawX(), y = ev.getRawY();
            // Worked example: dx 3 and dy 8 intercepts; dx 10 and dy 8 does not, because the move
            // is mostly horizontal; dy 4 does not, because it is under minScrollDistance.
            if (Math.abs(x - mLastX) > Math.abs(y - mLastY)
                    || Math.abs((y - mLastY)) < minScrollDistance) {
                return false;
            } else {
                // super is still called so ScrollView's own drag tracking sees the move, but its
                // answer is overridden by true.
                super.onInterceptTouchEvent(ev);
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 如果没有inner，则进入默认行为
        if (mInnerScroll == null) {
            return super.onTouchEvent(ev);
        }

        // A larger raw Y means the finger moves down. This compares a truncated int against the
        // float mLastY.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int newY = (int) ev.getRawY();

            // inner未在起始位置时向下拖动，或头部已滚出时向上拖动，交给inner处理
            if ((newY > mLastY && mInnerScroll.isNotStartPos())
                    || (newY < mLastY && this.getScrollY() >= mHeaderHeight)) {
                // The first move handed over also goes to the inner view directly, after the
                // synthetic DOWN from turnToInner, so no distance is lost.
                this.turnToInner(ev);
                try {
                    return mInnerScroll.handlEvent(ev);
                } catch (Exception e) {
                    return false;
                }
            }
            else {
                // After reclaiming the gesture, the view scrolls by the finger delta: mLastY 500
                // and newY 480 scroll the content 20 pixels further.
                this.turnToSelf(ev);
                // 否则由自身滚动
                this.scrollTo(this.getScrollX(), (int) (mLastY - newY) + this.getScrollY());
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP
                && mIsInnerHandleEv) {
            // Ending an inner drag sends UP only if the inner view is scrolled. Otherwise it sends
            // CANCEL, so the release is not delivered as a normal UP. Either way the event is
            // consumed.
            if (mInnerScroll.isScrolled()) {
                this.postInnerEv(ev, MotionEvent.ACTION_UP);
            }
            else {
                this.postInnerEv(ev, MotionEvent.ACTION_CANCEL);
            }
            return true;
        }

        try {
        return super.onTouchEvent(ev);
        } catch (Exception e) {
            AppLog.e(TAG, e);
            return false;
        }
    }

    /**
     * Returning 0 stops ScrollView from scrolling on its own to bring a focused or requested child
     * rectangle into view, which would move the header unexpectedly.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }

}

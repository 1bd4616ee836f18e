// Stand-in for TvTabLayout (com.owen.tab): a LinearLayout whose direct children from XML are the tabs, in
// order. The tab that gets focus becomes the selected one (its view setSelected(true)); selectTab(i)
// selects from code. The view's OnFocusChangeListener reports focus entering/leaving the strip.
package com.owen.tab;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TvTabLayout extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public class Tab {
        private final View mView;
        private final TabView mTabView;

        Tab(View view) {
            mView = view;
            mTabView = new TabView(view);
        }

        public int getPosition() {
            return mTabs.indexOf(this);
        }

        public View getView() {
            return mView;
        }

        public TabView getTabView() {
            return mTabView;
        }
    }

    public static class TabView {
        private final View mView;

        TabView(View view) {
            mView = view;
        }

        /** The tab itself when it is a TextView, else its child with id android.R.id.text1. */
        public TextView getTextView() {
            return mView instanceof TextView ? (TextView) mView : (TextView) mView.findViewById(android.R.id.text1);
        }
    }

    private final List<Tab> mTabs = new ArrayList<>();
    private final List<OnTabSelectedListener> mListeners = new ArrayList<>();
    private OnFocusChangeListener mFocusListener;
    private Tab mSelected;

    private final ViewTreeObserver.OnGlobalFocusChangeListener mFocusWatcher = new ViewTreeObserver.OnGlobalFocusChangeListener() {
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            Tab oldTab = tabOf(oldFocus), newTab = tabOf(newFocus);
            if ((oldTab != null) != (newTab != null) && mFocusListener != null) {
                mFocusListener.onFocusChange(TvTabLayout.this, newTab != null);
            }
            if (newTab != null && newTab != mSelected) {
                select(newTab);
            }
        }
    };

    public TvTabLayout(Context context) {
        super(context);
    }

    public TvTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setFocusable(true);
            mTabs.add(new Tab(child));
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        mFocusListener = listener;
    }

    public int getTabCount() {
        return mTabs.size();
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < mTabs.size() ? mTabs.get(index) : null;
    }

    public void removeTabAt(int index) {
        Tab tab = mTabs.remove(index);
        removeView(tab.mView);
        if (tab == mSelected) {
            mSelected = null;
        }
    }

    /** Selects the tab (reselect callback if it already is) and focuses it when the strip has focus. */
    public void selectTab(int index) {
        Tab tab = getTabAt(index);
        if (tab == null) {
            return;
        }
        if (tab == mSelected) {
            for (OnTabSelectedListener l : new ArrayList<>(mListeners)) {
                l.onTabReselected(tab);
            }
        } else {
            select(tab);
        }
        if (hasFocus()) {
            tab.mView.requestFocus();
        }
    }

    private void select(Tab tab) {
        Tab old = mSelected;
        mSelected = tab;
        if (old != null) {
            old.mView.setSelected(false);
            for (OnTabSelectedListener l : new ArrayList<>(mListeners)) {
                l.onTabUnselected(old);
            }
        }
        tab.mView.setSelected(true);
        for (OnTabSelectedListener l : new ArrayList<>(mListeners)) {
            l.onTabSelected(tab);
        }
    }

    /** Focus coming into the strip goes to the selected tab. */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        if (mSelected != null && mSelected.mView.requestFocus(direction, previouslyFocusedRect)) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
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

    private Tab tabOf(View v) {
        for (; v != null && v != this; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() == this) {
                for (Tab tab : mTabs) {
                    if (tab.mView == v) {
                        return tab;
                    }
                }
            }
        }
        return null;
    }
}

package com.melnodex.child.story4tv.view.adapter.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the list row holders: inflates getItemLayout(), looks up the widgets in initWidgets()
 * and stores itself as the row's tag, where CommonListAdapter reads it back.
 */
public abstract class ViewHolder implements IViewParser {
    protected View mRootView;

    public ViewHolder() {
    }

    protected abstract void initWidgets();

    protected abstract int getItemLayout();

    protected View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    /**
     * The row is never attached to parent here (list adapters attach it themselves); the holder is
     * always set as its tag, whatever enableRecycle says.
     */
    @Override
    public View inflate(final Context act, final ViewGroup parent, final boolean enableRecycle) {
        mRootView = LayoutInflater.from(act).inflate(getItemLayout(), parent, false);
        initWidgets();
        mRootView.setTag(this);
        return mRootView;
    }
}

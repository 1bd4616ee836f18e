/*
 * Adapts ArrayListAdapter to a view-holder pattern: a new row view is created through
 * createViewHolder and its inflate method, and every row is bound through setItemData.
 */
package com.melnodex.child.story4tv.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story4tv.view.adapter.viewholder.ViewHolder;

public abstract class CommonListAdapter<H, T extends ViewHolder> extends
        ArrayListAdapter<H> {

    public CommonListAdapter(Context act) {
        super(act);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Runs only when ListView has no recycled view; otherwise the existing row is reused.
            ViewHolder holder = createViewHolder();
            convertView = holder.inflate(mContext, parent, false);
        }

        // The holder is read back from the view's tag, so inflate must leave it there or this cast
        // and the binding below fail.
        ViewHolder vh = (ViewHolder) convertView.getTag();
        setItemData(position, (T) vh, convertView);
        return convertView;
    }

    protected abstract T createViewHolder();

    protected abstract void setItemData(int position, T holder,
                                        View convertView);
}

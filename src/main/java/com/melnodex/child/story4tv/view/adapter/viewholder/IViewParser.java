/*
 * Declares one way to build an item view for a parent, with a recycling flag.
 */
package com.melnodex.child.story4tv.view.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface IViewParser {
    View inflate(final Context act, final ViewGroup parent, final boolean enableRecycle);
}

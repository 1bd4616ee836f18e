/*
 * Holds the values for one dialog button: its label, its click listener, and optional background
 * and multi-click settings. Constructors differ in how the background is given, either as a
 * resource id or as a Drawable. Fields left unset keep their defaults: -1, null or false.
 */
package com.melnodex.ui.widget.duodialog;

import android.graphics.drawable.Drawable;
import android.view.View;

public class DuoDlgBtnConfig {
    public String Title;
    public View.OnClickListener Listener;
    /**
     * -1 is the value used whenever no background resource id is supplied.
     */
    public int mBackgroundRid = -1;
    public Drawable mBackground = null;
    public boolean isTestMultiClick = false;
    public OnMultiClickListener mMultiListener;

    public DuoDlgBtnConfig(String title, View.OnClickListener listener, int backgroundRid) {
        Title = title;
        Listener = listener;
        mBackgroundRid = backgroundRid;
    }

    public DuoDlgBtnConfig(String title, View.OnClickListener listener, Drawable background) {
        Title = title;
        Listener = listener;
        mBackground = background;
    }
    
    public DuoDlgBtnConfig(String title, View.OnClickListener listener,
            Drawable background, boolean isTestClick,
            OnMultiClickListener multiListener) {
        Title = title;
        Listener = listener;
        mBackground = background;
        isTestMultiClick = isTestClick;
        mMultiListener = multiListener;
    }

    public DuoDlgBtnConfig(String title, View.OnClickListener listener) {
        // The literal -1 is an int, so this delegates to the resource-id constructor and leaves
        // mBackground null.
        this(title, listener, -1);

    }

    public interface OnMultiClickListener{
        void onMultiClick();
    }
}

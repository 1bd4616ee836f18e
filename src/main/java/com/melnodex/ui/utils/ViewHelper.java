/*
 * Static pass-throughs that set a view's horizontal or vertical scale factor, one axis per call.
 */
package com.melnodex.ui.utils;

import android.view.View;

/**
 * View 属性设置
 */
public class ViewHelper {

    public static void setScaleX(View view, float scale) {
        view.setScaleX(scale);
    }

    public static void setScaleY(View view, float scale) {
        view.setScaleY(scale);
    }
}

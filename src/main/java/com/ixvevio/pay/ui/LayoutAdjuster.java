/*
 * Walks a view tree from the content view down, multiplying every positive size, each margin, each
 * padding and each text size by one factor. Each call scales again, so a tree must be adjusted
 * only once.
 */
package com.ixvevio.pay.ui;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The pay layouts are drawn in px for a 1920-wide screen; this scales sizes, margins, paddings and
 * text sizes of a view tree to the real screen width.
 */
class LayoutAdjuster {
    static final LayoutAdjuster instance = new LayoutAdjuster();
    private static final float DESIGN_WIDTH = 1920f;

    void adjust(Activity activity) {
        adjust(activity.findViewById(android.R.id.content));
    }

    void adjust(View view) {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        // The longer screen side is used so the factor does not depend on orientation; a 1280x720
        // screen gives 1280 / 1920 = 0.667, turning a 300 px design width into 200 px.
        scale(view, Math.max(dm.widthPixels, dm.heightPixels) / DESIGN_WIDTH);
    }

    private void scale(View view, float f) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // Only fixed sizes are scaled; MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 stay as they
            // are.
            if (lp.width > 0) {
                lp.width = Math.round(lp.width * f);
            }
            if (lp.height > 0) {
                lp.height = Math.round(lp.height * f);
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.setMargins(Math.round(mlp.leftMargin * f), Math.round(mlp.topMargin * f),
                        Math.round(mlp.rightMargin * f), Math.round(mlp.bottomMargin * f));
            }
            // Reassigning the params makes the view request a new layout with the changed values.
            view.setLayoutParams(lp);
        }
        view.setPadding(Math.round(view.getPaddingLeft() * f), Math.round(view.getPaddingTop() * f),
                Math.round(view.getPaddingRight() * f), Math.round(view.getPaddingBottom() * f));
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // getTextSize returns pixels, so the new size is set in px to avoid a second density
            // scaling.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * f);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scale(group.getChildAt(i), f);
            }
        }
    }
}

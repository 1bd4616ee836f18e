/*
 * Builds a small rounded label and wraps the target in a new FrameLayout that takes the target's
 * index and layout params in its parent. The target fills that container and the badge sits at its
 * top right. The background drawable is kept in a field so its colour can change later.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：覆盖在目标 View 右上角的小 TextView。目标在父容器中的位置由一个 FrameLayout 接替，
 * 目标和角标都放入其中。初始隐藏。
 */
public class BadgeView extends TextView {
    private final GradientDrawable mBackground = new GradientDrawable();

    public BadgeView(Context context, View target) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int padH = (int) (5 * density);
        int padV = (int) (1 * density);
        setPadding(padH, padV, padH, padV);
        setGravity(Gravity.CENTER);
        mBackground.setCornerRadius(8 * density);
        setBackground(mBackground);
        setVisibility(View.GONE);
        attach(context, target);
    }

    private void attach(Context context, View target) {
        ViewParent parent = target.getParent();
        // A target without a ViewGroup parent gets no wrapper, and the badge is added to no
        // layout.
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        int index = group.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        // The target has to leave its parent before the container can adopt it. The container
        // takes its old slot and params, so the siblings keep their order.
        group.removeView(target);
        FrameLayout container = new FrameLayout(context);
        group.addView(container, index, lp);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public void setBadgeBackgroundColor(int color) {
        mBackground.setColor(color);
        invalidate();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}

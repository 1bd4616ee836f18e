/*
 * Clips a view's drawing to a rounded rectangle the size of the view. The owning view routes its
 * draw to draw(), which clips and then calls superDraw back. It routes its layout to layout(), so
 * the path follows size changes.
 */
package com.melnodex.ui.widget.roundimage;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * 把 View 的绘制裁剪到圆角矩形内
 */
public class RoundDrawer {

    /**
     * The view that owns the drawer; superDraw must call the view's super.draw.
     */
    public interface SuperDrawer {
        void superDraw(Canvas canvas);

        View getView();
    }

    private final SuperDrawer mSuper;
    private final float mRadius;
    private final Path mPath = new Path();

    public RoundDrawer(SuperDrawer superDrawer, float radius) {
        mSuper = superDrawer;
        mRadius = radius;
        View v = superDrawer.getView();
        updatePath(v.getWidth(), v.getHeight());
    }

    public void draw(Canvas canvas) {
        int save = canvas.save();
        // An empty path, before the view has a size, leaves the drawing unclipped.
        if (!mPath.isEmpty()) {
            canvas.clipPath(mPath);
        }
        mSuper.superDraw(canvas);
        // Restoring to the saved count removes the clip, so later drawing on the canvas is not
        // cut.
        canvas.restoreToCount(save);
    }

    public void layout(boolean changed, int left, int top, int right, int bottom) {
        updatePath(right - left, bottom - top);
    }

    private void updatePath(int w, int h) {
        mPath.reset();
        if (w > 0 && h > 0) {
            mPath.addRoundRect(new RectF(0, 0, w, h), mRadius, mRadius, Path.Direction.CW);
        }
    }
}

/*
 * An ImageView whose picture comes from drawable names given in XML or by the setters: either one
 * drawable, or a state list built from five name variants for normal, pressed, disabled, selected
 * and focused. When a mask is enabled it tints the image while pressed, and it can fix its height
 * from the measured width through an hscale:vscale ratio. A positive radius hands drawing to a
 * RoundDrawer, which receives this view as its SuperDrawer; superDraw and getView are the hooks it
 * is given. A listener can be told once, on the first onDraw.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.lib.R;
import com.melnodex.ui.widget.roundimage.RoundDrawer;

/**
 * 按钮组件：按下变色
 */
public class DuoImageView extends ImageView implements RoundDrawer.SuperDrawer {
    /**
     * Callback fired at most once per view, from the first onDraw call.
     */
    public interface FirstDrawListener {
        public void onFirstDraw();
    }

    public DuoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Field initializers have already run before this body, so the values read here are not
        // overwritten afterwards.
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.DuoImageView);
        String resourcePath = typeArray.getString(R.styleable.DuoImageView_statusimage);
        String bkImage = typeArray.getString(R.styleable.DuoImageView_bkimage);
        mShowMask = typeArray.getBoolean(R.styleable.DuoImageView_addmask, false);
        mMaskColor = typeArray.getColor(R.styleable.DuoImageView_maskcolor, -1);
        mHScale = typeArray.getFloat(R.styleable.DuoImageView_hscale, 0);
        mVScale = typeArray.getFloat(R.styleable.DuoImageView_vscale, 0);
        // The default of -1 means no rounding; only a radius above zero creates the RoundDrawer
        // and forces CENTER_CROP.
        mRadius = typeArray.getDimension(R.styleable.DuoImageView_round_view_radius, -1);
        typeArray.recycle();
        if(mRadius>0){
            mDrawer = new RoundDrawer (this, mRadius);
            setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        Resources r = context.getResources();
        if (null != r) {
            // bkimage wins, and statusimage is only read when bkimage is empty, so the two are
            // never combined.
            if (!TextUtils.isEmpty(bkImage)) {
                // getIdentifier returns 0 when the app package has no drawable of that name, and
                // then nothing is loaded.
                int i = r.getIdentifier(bkImage, "drawable",
                        context.getPackageName());
                Drawable drawable = null;
                if (0 != i) {
                    // A failed load is only printed and leaves the view without an image from this
                    // attribute.
                    try {
                        drawable = getResources().getDrawable(i);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                if (null != drawable) {
                    super.setImageDrawable(drawable);
                }
            } else if (!TextUtils.isEmpty(resourcePath)) {
                setStatusImage(resourcePath, context);
            }
        }
    }

    /**
     * 如果指定了mask或者addMask
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        // The mask is painted in onDraw only while pressed, so each press change must trigger a
        // redraw to show or clear it; with no mask configured the redraw is skipped.
        if (mMaskColor != -1 || mShowMask) {
            invalidate();
        }
    }

    /**
     * Same name lookup as the constructor; an empty name, null context, unknown name or failed
     * load leaves the current image unchanged.
     */
    public void setBkImage(String resource, Context context) {
        if (!TextUtils.isEmpty(resource) && null != context) {
            Resources r = context.getResources();
            if (null != r) {
                int i = r.getIdentifier(resource, "drawable",
                        context.getPackageName());
                Drawable drawable = null;
                if (0 != i) {
                    try {
                        drawable = getResources().getDrawable(i);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                if (null != drawable) {
                    super.setImageDrawable(drawable);
                }
            }
        }
    }

    /**
     * Suffixes appended to the base name, e.g. "btn_ok" becomes "btn_ok_normal", "btn_ok_pressed"
     * and so on.
     */
    static final String KEYNORMAL = "_normal";
    static final String KEYPRESSED = "_pressed";
    static final String KEYDISABLE = "_disabled";
    static final String KEYSELECTED = "_selected";
    static final String KEYFOCUSED = "_focused";

    public void setStatusImage(final String resourcePath, final Context context) {
        // Slot order 0 normal, 1 pressed, 2 disabled, 3 selected, 4 focused is what setStatusID
        // reads; a missing drawable leaves 0 in its slot.
        int[] mImageIds = new int[5];
        String normalName = resourcePath + KEYNORMAL;
        String pressedName = resourcePath + KEYPRESSED;
        String disabledName = resourcePath + KEYDISABLE;
        String selectName = resourcePath + KEYSELECTED;
        String focusedName = resourcePath + KEYFOCUSED;
        Resources mResources = context.getResources();
        mImageIds[0] = mResources.getIdentifier(normalName, "drawable",
                context.getPackageName());
        mImageIds[1] = mResources.getIdentifier(pressedName, "drawable",
                context.getPackageName());
        mImageIds[2] = mResources.getIdentifier(disabledName, "drawable",
                context.getPackageName());
        mImageIds[3] = mResources.getIdentifier(selectName, "drawable",
                context.getPackageName());
        mImageIds[4] = mResources.getIdentifier(focusedName, "drawable",
                context.getPackageName());
        // Any error while loading or building the state list is printed and the previous image
        // stays.
        try {
            super.setImageDrawable(setStatusID(mImageIds));
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * StateListDrawable uses the first entry whose states all match, so the order of addState
     * decides the result. Example: a view that is enabled and pressed but not focused skips the
     * pressed+focused entry and the focused entry, then matches pressed+enabled and gets the
     * pressed image.
     */
    private StateListDrawable setStatusID(int[] mImageIds) {
        if (mImageIds.length < 3)
            return null;
        StateListDrawable stateDraw;
        stateDraw = new StateListDrawable();
        Drawable normalDraw = mImageIds[0] == 0 ? null : getResources()
                .getDrawable(mImageIds[0]);
        Drawable pressedDraw = mImageIds[1] == 0 ? null : getResources()
                .getDrawable(mImageIds[1]);
        Drawable disableDraw = mImageIds[2] == 0 ? null : getResources()
                .getDrawable(mImageIds[2]);
        Drawable selectDraw = mImageIds[3] == 0 ? null : getResources()
                .getDrawable(mImageIds[3]);
        Drawable focusedDraw = mImageIds[4] == 0 ? null : getResources()
                .getDrawable(mImageIds[4]);

        // 默认为按下的图标
        stateDraw.addState(
                new int[] { android.R.attr.state_pressed,
                        android.R.attr.state_focused }, pressedDraw);

        // The focused image is added only if it exists; when present it comes before the
        // pressed+enabled entry, so a focused view that is pressed but lacks the other states
        // still shows the focused image.
        if (focusedDraw != null)
            stateDraw.addState(new int[] { android.R.attr.state_focused },
                    focusedDraw);

        // 加入使能状态，对应的状态图标
        stateDraw.addState(new int[] { android.R.attr.state_pressed,
                android.R.attr.state_enabled }, pressedDraw);
        stateDraw.addState(View.PRESSED_FOCUSED_WINDOW_FOCUSED_STATE_SET, pressedDraw);

        stateDraw.addState(View.PRESSED_FOCUSED_SELECTED_STATE_SET, pressedDraw);

        if (selectDraw != null)
            stateDraw.addState(new int[] { android.R.attr.state_selected },
                    selectDraw);

        // Catches every remaining enabled state, so the empty set below is reached only by views
        // that are not enabled.
        stateDraw.addState(new int[] { android.R.attr.state_enabled }, normalDraw);

        // An empty state set matches anything, which makes this the fallback for disabled views.
        if (disableDraw != null) {
            stateDraw.addState(new int[] {}, disableDraw);
        }
        return stateDraw;
    }

    /**
     * Cleared on the first onDraw so the listener fires only once; a listener set after that is
     * never called.
     */
    private boolean firstDraw = true;

    public void setFirstDrawListener(FirstDrawListener listener) {
        this.firstDrawListener = listener;
    }

    private FirstDrawListener firstDrawListener;
    private RoundDrawer mDrawer = null;
    
    /**
     * With rounding, all drawing goes through the drawer, which is handed this view as its
     * SuperDrawer, and superDraw gives it the plain ImageView draw.
     */
    @Override
    public void draw(Canvas canvas) {
        if(mDrawer != null){
            mDrawer.draw(canvas);
        }else{
            super.draw(canvas);
        }
    }

    @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        // The overlay covers the whole canvas after the image is drawn; an unset color falls back
        // to 0x33000000, a translucent black.
        if (isPressed()) {
            if (mMaskColor != -1 || mShowMask) {
                canvas.drawColor(mMaskColor == -1 ? 0x33000000 : mMaskColor);
            }
        }
        if (firstDraw) {
            firstDraw = false;
            if (null != firstDrawListener) {
                firstDrawListener.onFirstDraw();
            }
        }
	}

    // 是否添加效果
    private boolean mShowMask = false;
    // 遮罩颜色
    private int mMaskColor = -1;
    private float mHScale = 0;
    private float mVScale = 0;
    private float mRadius = -1;

    /**
     * No relayout is requested here, so the new ratio applies at the next measure pass.
     */
    public void setScale(float w, float h) {
        mHScale = w;
        mVScale = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Either scale at 0 turns the ratio off and measuring is left to ImageView.
        if (mHScale == 0 || mVScale == 0)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // Height follows width and ignores the height spec, e.g. width 300 with hscale 4 and
            // vscale 3 gives 300 * 3 / 4 = 225.
            int h = (int) (w * mVScale / mHScale);
            setMeasuredDimension(w, h);
        }
    }

    @Override
    public void superDraw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top,
            int right, int bottom) {
        // The drawer receives the new bounds after the normal layout has run.
        super.onLayout(changed, left, top, right, bottom);
        if (mDrawer != null) {
            mDrawer.layout(changed, left, top, right, bottom);
        }
    }

    @Override
    public View getView() {
        return this;
    }
}

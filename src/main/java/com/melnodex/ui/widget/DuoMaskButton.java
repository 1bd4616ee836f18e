/*
 * A Button that, when the mask attribute is present, replaces its background with a state list
 * whose pressed state layers the mask color over a copy of the original background; all other
 * states show the original background. Its onDraw shifts the canvas so that a left compound
 * drawable and the text are centered together as one block.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.melnodex.lib.R;

public class DuoMaskButton extends Button {

	/**
	 * -1 when no mask is set.
	 */
	private int mMaskColor = -1;

	public DuoMaskButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBg(context, attrs);
	}

	public DuoMaskButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBg(context, attrs);
	}

	/**
	 * This constructor skips initBg, so a button created in code never gets a mask background.
	 */
	public DuoMaskButton(Context context) {
		super(context);
	}

	private void initBg(Context context, AttributeSet attrs) {
		if (attrs == null) {
			return;
		}
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.DuoMaskButton);
		// hasValue checks whether the attribute is present, so the mask is applied whenever it is
		// written, whatever color it holds.
		boolean hasMask = typeArray.hasValue(R.styleable.DuoMaskButton_mask);
		mMaskColor = typeArray.getColor(R.styleable.DuoMaskButton_mask, -1);
		typeArray.getColorStateList(R.styleable.DuoMaskButton_mask);
		typeArray.recycle();
		if (hasMask) {
			// getBackground returns the background the super constructor already set from XML, so
			// it becomes the base of both states.
			setBackgroundDrawable(getStateListDrawable(getBackground()));
		}
	}

	/**
	 * 创建一个默认的按钮状态
	 */
	private StateListDrawable getStateListDrawable(Drawable backgroundDrawable) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		ColorDrawable colorDrawable = new ColorDrawable(mMaskColor);
		Drawable[] layers;
		if (backgroundDrawable == null) {
			layers = new Drawable[] { colorDrawable };
		} else {
			// A new drawable from the constant state is used for the pressed layer, separate from
			// the instance used for the other states.
			Drawable layerBackground = backgroundDrawable.getConstantState()
					.newDrawable();
			layerBackground.setBounds(0, 0,
					layerBackground.getIntrinsicWidth(),
					layerBackground.getIntrinsicHeight());
			layers = new Drawable[] { layerBackground, colorDrawable };
		}

		//按下状态
		LayerDrawable stateNormal = new LayerDrawable(layers);

		stateListDrawable.addState(
				new int[] { android.R.attr.state_pressed }, stateNormal);
		// Added last because an empty state set matches everything; pressed must be checked first.
		stateListDrawable.addState(new int[] {},backgroundDrawable);

		return stateListDrawable;
	}
	@Override
	protected void onDraw(Canvas canvas) {
	    /*
	     * 需要在这里设置对齐方式
	     */
	    Drawable[] drawables=getCompoundDrawables();
	    if(null!=drawables){
	        // Index 0 of getCompoundDrawables is the left drawable.
	        Drawable drawLeft=drawables[0];
	        if(null!=drawLeft){
	            Paint paint=getPaint();
	            String text=getText().toString();
	            float wordWidth=paint.measureText(text);
	            int padding=getCompoundDrawablePadding();
	            wordWidth+=padding+drawLeft.getIntrinsicWidth();
	            // Example: width 300, text 100, padding 10, icon 40 gives a block of 150 and a
	            // shift of 75; the translation also moves everything super.onDraw paints.
	            float start=(getWidth()-wordWidth)/2;
	            canvas.translate(start, 0);
	        }
	    }
		super.onDraw(canvas);
	}

}

/*
 * TextView that draws outlined text. A hidden inner TextView holding the same text is painted in
 * stroke style and color first, then the normal fill text is drawn on top. The outer view forwards
 * layout params, measure, layout and text to the inner one so both glyph runs line up. Stroke
 * width and color come from resources unless setStrokeStyle overrides them.
 */
package com.youku.player2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youku.oneplayer.core.R;

public class StrokeTextView extends TextView{
	/**
	 * Never attached to a parent; the outer view drives its measure, layout and draw by hand.
	 */
	private TextView innerTextView = null;
	/**
	 * Only the inner paint switches to STROKE; the outer paint keeps filling. Gravity is copied at
	 * call time, so a later gravity change needs applyStrokeStyle or setStrokeStyle again.
	 */
	private void updateStyle(){
	    TextPaint textPaint = innerTextView.getPaint();
	    textPaint.setStrokeWidth(this.getResources().getDimension(R.dimen.subtitle_stroke_width));
	    textPaint.setStyle(Paint.Style.STROKE);
	    innerTextView.setTextColor(this.getResources().getColor(R.color.watermark_border_text));
	    innerTextView.setGravity(this.getGravity());
	}
	public void applyStrokeStyle() {
		updateStyle();
	}
	/**
	 * strokeWidth is in pixels, as Paint.setStrokeWidth takes it; strokeColor is a color int, not
	 * a resource id.
	 */
	public void setStrokeStyle(float strokeWidth, int strokeColor) {
		if(innerTextView == null)
			return;
	    TextPaint textPaint = innerTextView.getPaint();
	    textPaint.setStrokeWidth(strokeWidth);
	    textPaint.setStyle(Paint.Style.STROKE);
	    innerTextView.setTextColor(strokeColor);
	    innerTextView.setGravity(this.getGravity());
	}

	public StrokeTextView(Context context) { 
    	super(context);     
    	innerTextView = new TextView(context);
    	updateStyle();
	}
	public StrokeTextView(Context context, AttributeSet attrs) { 
    	super(context, attrs);
    	innerTextView = new TextView(context, attrs);
    	updateStyle();
	}
    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) { 
    	super(context, attrs, defStyleAttr);
    	innerTextView = new TextView(context, attrs, defStyleAttr);
    	updateStyle();
   	}
   @Override
   public void setLayoutParams(ViewGroup.LayoutParams params) {
	   super.setLayoutParams(params);
	   innerTextView.setLayoutParams(params);
   }
   
   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
     // Text is synced here rather than in setText, so the inner copy catches up on each measure
     // pass; postInvalidate forces a redraw with the new outline.
     CharSequence s = innerTextView.getText();
     if(s==null || !s.equals(this.getText())){
         innerTextView.setText(this.getText());
         this.postInvalidate(); 
     }
     super.onMeasure(widthMeasureSpec, heightMeasureSpec);
     innerTextView.measure(widthMeasureSpec, heightMeasureSpec);
   }
   
   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
     super.onLayout(changed, left, top, right, bottom);
     innerTextView.layout(left, top, right, bottom);
   }

   @Override
   protected void onDraw(Canvas canvas) {
     // Stroke first and fill second, so the fill covers the inner half of the stroke and only the
     // outer rim shows as the outline.
     innerTextView.draw(canvas);
     super.onDraw(canvas);
   }
 }

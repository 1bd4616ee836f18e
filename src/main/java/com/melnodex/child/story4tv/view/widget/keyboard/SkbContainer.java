/*
 * Draws a grid of soft keys read from an xml resource and moves one highlighted key around it.
 * setSkbLayout fills mRows and picks the first key. layoutKeys runs from setSkbLayout and
 * onSizeChanged and gives each SoftKey its rectangle in view pixels; onDraw paints the keys and
 * the highlight from those rectangles. onSoftKeyDown turns arrow keys into moveSelect calls, which
 * change mSelectKey through setKeySelected; that call either snaps mSelectRect to the new key or
 * slides it there with a ValueAnimator. OK and Back go to the listener set with
 * setOnSoftKeyBoardListener.
 */
package com.melnodex.child.story4tv.view.widget.keyboard;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * On-screen keyboard for the D-pad. The layout xml holds &lt;row&gt; elements of &lt;key label="A"/&gt;.
 * Keys share the width evenly by the longest row and the height by the row count. The host activity passes its keys to
 * onSoftKeyDown: the arrows move the highlight, OK commits the highlighted key.
 */
public class SkbContainer extends View {
    /**
     * Rows in xml order; each SoftKey's mRow and mCol are its indices here, and moveSelect relies
     * on that.
     */
    private final List<List<SoftKey>> mRows = new ArrayList<>();
    /**
     * Length of the longest row, never below 1, so the key width division in layoutKeys never
     * divides by zero.
     */
    private int mColumns = 1;
    /**
     * The highlighted key, or null before a layout with keys is loaded; onSoftKeyDown returns
     * false while it is null.
     */
    private SoftKey mSelectKey;
    private SoftKeyBoardListener mListener;

    /**
     * When false, or when mMoveDuration is 0 or less, the highlight jumps to the new key instead
     * of sliding.
     */
    private boolean mMoveSoftKey;
    /**
     * Subtracted from mGap in drawSelect: at density 1, mGap is 3 and a padding of 5 gives an
     * inset of -2, so the highlight spreads 2 px outside the cell on each side.
     */
    private int mSelectPadding;
    private int mMoveDuration = 200;
    private boolean mSelectFront = true;
    /** The drawn highlight; it slides from key to key when mMoveSoftKey is set. */
    private final RectF mSelectRect = new RectF();
    /**
     * Scratch rectangle reused by onDraw and drawSelect, so drawing allocates no rectangles.
     */
    private final RectF mTmpRect = new RectF();
    /**
     * Only one slide runs at a time: moveSelectTo and onDetachedFromWindow cancel the current one.
     */
    private ValueAnimator mAnimator;

    private final Paint mKeyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Space in pixels between neighbouring key backgrounds: 3dp, so 3 px at density 1 and 6 px at
     * density 2. Corner radii are twice this value.
     */
    private final float mGap;

    public SkbContainer(Context context) {
        this(context, null);
    }

    public SkbContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = 3 * getResources().getDisplayMetrics().density;
        mKeyPaint.setColor(0x33FFFFFF);
        mSelectPaint.setColor(0xFFFF9A2E);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Reads the keys from a res/xml layout and highlights the first key.
     */
    public void setSkbLayout(int xmlRes) {
        // Everything is reset first, so a second layout replaces the first instead of adding to
        // it.
        mRows.clear();
        mColumns = 1;
        mSelectKey = null;
        XmlResourceParser parser = getResources().getXml(xmlRes);
        try {
            List<SoftKey> row = null;
            int event;
            // Only start tags matter: a row tag opens a new row and key tags join the latest row.
            // Key tags that come before any row tag are skipped.
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("row".equals(parser.getName())) {
                    row = new ArrayList<>();
                    mRows.add(row);
                } else if ("key".equals(parser.getName()) && row != null) {
                    // Row and column come from the current list sizes, so they always match the
                    // key's place in mRows. A key without a label attribute gets a null label, and
                    // onDraw skips its text.
                    row.add(new SoftKey(parser.getAttributeValue(null, "label"), mRows.size() - 1, row.size()));
                    mColumns = Math.max(mColumns, row.size());
                }
            }
        } catch (Exception e) {
            // A parse error keeps the rows read so far.
            e.printStackTrace();
        } finally {
            parser.close();
        }
        // A layout whose first row is empty gets no highlighted key, even when later rows have
        // keys.
        if (!mRows.isEmpty() && !mRows.get(0).isEmpty()) {
            mSelectKey = mRows.get(0).get(0);
            mSelectKey.setKeySelected(true);
        }
        // Before the first layout pass the width and height are 0 and layoutKeys returns early;
        // onSizeChanged places the keys later.
        layoutKeys(getWidth(), getHeight());
        // The measured size depends on mColumns and the row count, so a new layout has to be
        // measured again.
        requestLayout();
        invalidate();
    }

    public void setMoveSoftKey(boolean move) {
        mMoveSoftKey = move;
    }

    /**
     * Pixels the highlight reaches beyond the key's own background.
     */
    public void setSoftKeySelectPadding(int padding) {
        mSelectPadding = padding;
    }

    public void setMoveDuration(int duration) {
        mMoveDuration = duration;
    }

    /**
     * true draws the highlight over the keys, false under them.
     */
    public void setSelectSofkKeyFront(boolean front) {
        mSelectFront = front;
    }

    public void setOnSoftKeyBoardListener(SoftKeyBoardListener listener) {
        mListener = listener;
    }

    public SoftKey getSelectKey() {
        return mSelectKey;
    }

    /**
     * Makes key the highlighted one; the previous key loses its flag.
     */
    public void setKeySelected(SoftKey key) {
        // key must not be null, since it is dereferenced right after.
        if (mSelectKey != null && mSelectKey != key) {
            mSelectKey.setKeySelected(false);
        }
        mSelectKey = key;
        key.setKeySelected(true);
        moveSelectTo(key);
    }

    /**
     * Handles a key while the keyboard has focus. Returns false for an arrow that leads off the
     * keyboard, so focus can move on to the neighbouring view, and for keys it does not use.
     */
    public boolean onSoftKeyDown(int keyCode, KeyEvent event) {
        // Keys are ignored unless this view itself has focus, so the host can pass every key here.
        if (!isFocused() || mSelectKey == null) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return moveSelect(0, -1);
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return moveSelect(0, 1);
            case KeyEvent.KEYCODE_DPAD_UP:
                return moveSelect(-1, 0);
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return moveSelect(1, 0);
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                commit(mSelectKey);
                return true;
            // Back is consumed with or without a listener.
            case KeyEvent.KEYCODE_BACK:
                if (mListener != null) {
                    mListener.onBack(mSelectKey);
                }
                return true;
        }
        // Any other key is left to the caller.
        return false;
    }

    private void commit(SoftKey key) {
        if (mListener != null) {
            mListener.onCommitText(key);
        }
    }

    /**
     * Left/right stay in the row; up/down keep the column, or take the last key of a shorter row.
     */
    private boolean moveSelect(int dRow, int dCol) {
        // Example: with rows of 10, 10 and 7 keys, DOWN from row 1, column 9 gives r 2; the clamp
        // below turns c into 6, the last key of the short row.
        int r = mSelectKey.mRow + dRow;
        int c = mSelectKey.mCol + dCol;
        // Returning false above the first row or below the last lets the host move focus out of
        // the keyboard.
        if (r < 0 || r >= mRows.size()) {
            return false;
        }
        List<SoftKey> row = mRows.get(r);
        // Only vertical moves clamp; a horizontal move past the end of a row fails instead of
        // wrapping.
        if (dRow != 0) {
            c = Math.min(c, row.size() - 1);
        }
        // Also catches an empty row, where the clamp gives -1.
        if (c < 0 || c >= row.size()) {
            return false;
        }
        setKeySelected(row.get(c));
        return true;
    }

    private void moveSelectTo(SoftKey key) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // mSelectRect is empty before the first layout, so the first highlight jumps instead of
        // sliding in from the corner.
        if (!mMoveSoftKey || mMoveDuration <= 0 || mSelectRect.isEmpty()) {
            mSelectRect.set(key.mRect);
            invalidate();
            return;
        }
        // from is copied because mSelectRect changes on every frame. to is the key's own
        // rectangle, so a layout during the slide moves the target too.
        final RectF from = new RectF(mSelectRect);
        final RectF to = key.mRect;
        mAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(mMoveDuration);
        mAnimator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            // f runs from 0 to 1 over mMoveDuration and each edge is blended by it: at f = 0.5, a
            // left edge going from 0 to 120 sits at 60.
            mSelectRect.set(from.left + (to.left - from.left) * f, from.top + (to.top - from.top) * f,
                    from.right + (to.right - from.right) * f, from.bottom + (to.bottom - from.bottom) * f);
            invalidate();
        });
        mAnimator.start();
    }

    private void layoutKeys(int w, int h) {
        // With no rows or no real size there is nothing to place.
        if (mRows.isEmpty() || w <= 0 || h <= 0) {
            return;
        }
        // Keys are sized by the longest row, so shorter rows leave empty space on their right.
        // Example: 600 px wide with no padding and 10 columns gives 60 px keys; 4 rows in 240 px
        // gives 60 px rows.
        float kw = (w - getPaddingLeft() - getPaddingRight()) / (float) mColumns;
        float kh = (h - getPaddingTop() - getPaddingBottom()) / (float) mRows.size();
        for (List<SoftKey> row : mRows) {
            for (SoftKey key : row) {
                // Position comes from the key's indices, not from its order in the loop.
                float left = getPaddingLeft() + key.mCol * kw;
                float top = getPaddingTop() + key.mRow * kh;
                key.mRect.set(left, top, left + kw, top + kh);
            }
        }
        // The label size is 45% of the smaller key side: 27 px for 60 px keys.
        mTextPaint.setTextSize(Math.min(kw, kh) * 0.45f);
        if (mSelectKey != null) {
            // Snaps the highlight to the selected key's new rectangle.
            mSelectRect.set(mSelectKey.mRect);
        }
    }

    /**
     * wrap_content asks for 60dp square keys.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 2: each key is 120 px, so 10 columns and 4 rows ask for 1200 x 480 px
        // plus padding. resolveSize keeps these figures only where the measure spec allows them.
        int key = (int) (60 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(
                resolveSize(mColumns * key + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(Math.max(mRows.size(), 1) * key + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutKeys(w, h);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling the slide stops its update listener from invalidating a detached view.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A highlight meant to sit behind the keys is drawn first, so the key backgrounds paint
        // over it.
        if (!mSelectFront) {
            drawSelect(canvas);
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float radius = mGap * 2;
        for (List<SoftKey> row : mRows) {
            for (SoftKey key : row) {
                mTmpRect.set(key.mRect);
                mTmpRect.inset(mGap, mGap);
                canvas.drawRoundRect(mTmpRect, radius, radius, mKeyPaint);
                if (!TextUtils.isEmpty(key.mLabel)) {
                    // This centres the text vertically. With ascent -20 and descent 6, the
                    // baseline sits 7 px below the centre.
                    canvas.drawText(key.mLabel, mTmpRect.centerX(),
                            mTmpRect.centerY() - (fm.ascent + fm.descent) / 2, mTextPaint);
                }
            }
        }
        if (mSelectFront) {
            drawSelect(canvas);
        }
    }

    private void drawSelect(Canvas canvas) {
        // Nothing is drawn when no key is selected, when its flag is off, or while the rectangle
        // is still empty before layout.
        if (mSelectKey == null || !mSelectKey.isKeySelected() || mSelectRect.isEmpty()) {
            return;
        }
        mTmpRect.set(mSelectRect);
        // The highlight shares the cell's inset reduced by mSelectPadding, so it reaches
        // mSelectPadding beyond the key background.
        mTmpRect.inset(mGap - mSelectPadding, mGap - mSelectPadding);
        float radius = mGap * 2;
        canvas.drawRoundRect(mTmpRect, radius, radius, mSelectPaint);
        // In front of the keys the highlight covers the label, so the label is drawn again on top.
        // It is placed at the key's own centre, not at the sliding rectangle.
        if (mSelectFront && !TextUtils.isEmpty(mSelectKey.mLabel)) {
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            canvas.drawText(mSelectKey.mLabel, mSelectKey.mRect.centerX(),
                    mSelectKey.mRect.centerY() - (fm.ascent + fm.descent) / 2, mTextPaint);
        }
    }
}

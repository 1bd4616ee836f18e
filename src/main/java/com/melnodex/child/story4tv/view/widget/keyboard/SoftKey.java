package com.melnodex.child.story4tv.view.widget.keyboard;

import android.graphics.RectF;

/**
 * One key of SkbContainer: its label, its row and column in the layout xml and its area in the view.
 */
public class SoftKey {
    final String mLabel;
    final int mRow;
    final int mCol;
    final RectF mRect = new RectF();
    private boolean mSelected;

    SoftKey(String label, int row, int col) {
        mLabel = label;
        mRow = row;
        mCol = col;
    }

    public String getKeyLabel() {
        return mLabel;
    }

    /**
     * Only the flag changes; the container draws the highlight on its next draw.
     */
    public void setKeySelected(boolean selected) {
        mSelected = selected;
    }

    boolean isKeySelected() {
        return mSelected;
    }
}

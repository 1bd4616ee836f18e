/*
 * Defines five fixed playback rates, each with a button label, a hint value and an index.
 * getSpeedByIndex turns a stored index back into a rate.
 */
package com.melnodex.child.story4tv.media;

import com.melnodex.child.story4tv.App;
import com.melnodex.child.story4tv.R;

public enum VideoSpeed {
    SPEED_50(0.5f, "0.5X", "0.5", 0),
    SPEED_75(0.75f, "0.75X", "0.75", 1),
    NORMAL(1.0f, "正常", "1.0", 2),
    SPEED_125(1.25f, "1.25X", "1.25", 3),
    SPEED_150(1.5f, "1.5X", "1.5", 4);
    private float mSpeed;
    private String mDes;
    private String mHint;
    private int mIndex;

    private VideoSpeed(float speed, String des, String hint, int index) {
        mSpeed = speed;
        mDes = des;
        mHint = hint;
        mIndex = index;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public String getDes() {
        return mDes;
    }

    public String getHint() {
        // Fills the app's speed_hint string resource with mHint, so that resource needs a format
        // placeholder; SPEED_125, for example, supplies "1.25".
        return String.format(App.getContext().getResources().getString(R.string.speed_hint), mHint);
    }

    public int getIndex() {
        return mIndex;
    }

    public static VideoSpeed getSpeedByIndex(int index) {
        if (index == 0) {
            return SPEED_50;
        } else if (index == 1) {
            return SPEED_75;
        } else if (index == 2) {
            return NORMAL;
        } else if (index == 3) {
            return SPEED_125;
        } else if (index == 4) {
            return SPEED_150;
        }

        // Any index outside 0 to 4, negative ones included, falls back to NORMAL rather than
        // failing.
        return NORMAL;
    }

    public String getBtHint(){
        // NORMAL shows a fixed label; every other speed shows its mDes, such as "1.5X".
        if(this == NORMAL) return "倍速";
        return  mDes;
    }

}

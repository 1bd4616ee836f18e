/*
 * Turns raw sensor angles from OrientationEventListener into four orientation bands and fires one
 * callback when the device enters a band other than the recorded one. Angles in the gaps between
 * bands (31–59, 121–149, 211–239, 301–329), and the -1 the listener reports for a flat device,
 * leave the state untouched, which damps jitter near band edges. ignoreNextChange, set through
 * skipNextChange, swallows the next portrait or landscape entry. resumePending turns a portrait
 * reading into onResume instead of onPortrait. Readings arrive only after the caller enables the
 * listener.
 */
package com.youku.player2.plugin.orientation;

import android.app.Activity;
import android.view.OrientationEventListener;

public class DeviceOrientationHelper extends OrientationEventListener {

    public enum DeviceOrientation {
        ORIENTATION_PORTRAIT,
        ORIENTATION_LANDSCAPE,
        ORIENTATION_REVERSE_LANDSCAPE,
        ORIENTATION_REVERSE_PORTRAIT,
        UNKONWN
    }

    private OrientationCallback callback;
    /**
     * Starts as UNKONWN so that the first reading only seeds the state and fires no callback;
     * setCurrentOrientation can override it at any time.
     */
    private DeviceOrientation currentOrientation = DeviceOrientation.UNKONWN;

    /**
     * Public, and also set by skipNextChange; cleared by the next reading in the portrait or
     * landscape band, which then fires nothing. The reverse bands neither check nor clear it.
     */
    public boolean ignoreNextChange = false;

    /**
     * When true, the next portrait reading calls onResume instead of onPortrait, even if the state
     * is already portrait.
     */
    private boolean resumePending = false;

    private boolean autoRotateEnabled = true;

    public DeviceOrientationHelper(Activity activity, OrientationCallback callback) {
        super(activity, android.hardware.SensorManager.SENSOR_DELAY_NORMAL);
        this.callback = callback;
    }

    /**
     * Seeds the state only; angles in the gaps leave it unchanged. E.g. 90 maps to
     * ORIENTATION_REVERSE_LANDSCAPE, 270 to ORIENTATION_LANDSCAPE, and 45 to nothing.
     */
    private void updateOrientation(int orientation) {
        if (orientation >= 0 && orientation <= 30 || orientation >= 330 && orientation <= 360) {
            currentOrientation = DeviceOrientation.ORIENTATION_PORTRAIT;
        } else if (orientation >= 60 && orientation <= 120) {
            currentOrientation = DeviceOrientation.ORIENTATION_REVERSE_LANDSCAPE;
        } else if (orientation >= 150 && orientation <= 210) {
            currentOrientation = DeviceOrientation.ORIENTATION_REVERSE_PORTRAIT;
        } else if (orientation >= 240 && orientation <= 300) {
            currentOrientation = DeviceOrientation.ORIENTATION_LANDSCAPE;
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Seeding before the band checks makes the first reading compare equal to itself, so e.g.
        // a first reading of 90 fires no onReverseLandscape.
        if (currentOrientation == DeviceOrientation.UNKONWN) {
            updateOrientation(orientation);
        }
        if (orientation >= 0 && orientation <= 30 || orientation >= 330 && orientation <= 360) {
            // Only a change into portrait fires onPortrait; a pending skip or resume blocks it and
            // is handled instead, one per reading.
            if (!ignoreNextChange && currentOrientation != DeviceOrientation.ORIENTATION_PORTRAIT && !resumePending) {
                if (callback != null) {
                    callback.onPortrait();
                }
            } else if (ignoreNextChange) {
                ignoreNextChange = false;
            } else if (resumePending) {
                if (callback != null) {
                    // resumePending is cleared only once a callback has received onResume.
                    callback.onResume();
                    resumePending = false;
                }
            }
            currentOrientation = DeviceOrientation.ORIENTATION_PORTRAIT;

        } else if (orientation >= 60 && orientation <= 120) {
            if (currentOrientation != DeviceOrientation.ORIENTATION_REVERSE_LANDSCAPE && callback != null) {
                callback.onReverseLandscape();
            }
            currentOrientation = DeviceOrientation.ORIENTATION_REVERSE_LANDSCAPE;
        } else if (orientation >= 150 && orientation <= 210) {
            if (currentOrientation != DeviceOrientation.ORIENTATION_REVERSE_PORTRAIT && callback != null) {
                callback.onReversePortrait();
            }
            currentOrientation = DeviceOrientation.ORIENTATION_REVERSE_PORTRAIT;
        } else if (orientation >= 240 && orientation <= 300) {
            // Landscape has no resume handling, but it consumes a pending skip just like portrait.
            if (!ignoreNextChange && currentOrientation != DeviceOrientation.ORIENTATION_LANDSCAPE) {
                if (callback != null) {
                    callback.onLandscape();
                }
            } else if (ignoreNextChange) {
                ignoreNextChange = false;
            }
            currentOrientation = DeviceOrientation.ORIENTATION_LANDSCAPE;
        }
    }

    public void skipNextChange() {
        ignoreNextChange = true;
    }

    public DeviceOrientation getCurrentOrientation() {
        return currentOrientation;
    }

    public void setCurrentOrientation(DeviceOrientation orientation) {
        currentOrientation = orientation;
    }


}

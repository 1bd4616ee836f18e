package com.ixvevio.pay.ui;

import android.app.Activity;
import android.view.View;

/**
 * Hides the navigation bar of the pay pages (immersive, comes back on a swipe).
 */
class VirtualButtons {
    static void hide(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
}

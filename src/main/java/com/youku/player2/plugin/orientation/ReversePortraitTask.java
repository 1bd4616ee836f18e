/*
 * Runnable that requests reverse portrait (9) when the owner is unlocked and 9 is not already
 * requested.
 */
package com.youku.player2.plugin.orientation;

class ReversePortraitTask implements Runnable {
    final ScreenOrientationControlImp owner;

    ReversePortraitTask(ScreenOrientationControlImp owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.locked && owner.activity.getRequestedOrientation() != 9) {
            // Coming from portrait (1) it switches at once; otherwise owner.isOrientationAllowed
            // decides.
            if (owner.activity.getRequestedOrientation() == 1) {
                owner.activity.setRequestedOrientation(9);
            } else if (owner.isOrientationAllowed(owner.orientationHelper.getCurrentOrientation())) {
                owner.activity.setRequestedOrientation(9);
            }
        }
    }
}

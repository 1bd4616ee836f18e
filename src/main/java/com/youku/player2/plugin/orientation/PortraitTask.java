/*
 * Runnable that requests portrait (1) on the owner's activity when the owner is not locked;
 * exceptions from the activity calls are swallowed.
 */
package com.youku.player2.plugin.orientation;

class PortraitTask implements Runnable {
    final ScreenOrientationControlImp owner;

    PortraitTask(ScreenOrientationControlImp owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        boolean flag;
        flag = owner.locked;
        if (flag) {
            return;
        }
        try {
            if (owner.activity.getRequestedOrientation() != 1) {
                // From reverse portrait (9) it switches straight away; from any other value it
                // switches only when owner.isOrientationAllowed accepts the current sensor
                // orientation.
                if (owner.activity.getRequestedOrientation() == 9) {
                    owner.activity.setRequestedOrientation(1);
                } else if (owner.isOrientationAllowed(owner.orientationHelper.getCurrentOrientation())) {
                    owner.activity.setRequestedOrientation(1);
                }
            }
        } catch (Exception ex) {
            return;
        }
    }
}

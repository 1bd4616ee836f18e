/*
 * Runnable that requests reverse landscape (8) when the owner is unlocked, and falls back to plain
 * landscape (0) when it is locked.
 */
package com.youku.player2.plugin.orientation;

class ReverseLandscapeTask implements Runnable {

    final ScreenOrientationControlImp owner;

    ReverseLandscapeTask(ScreenOrientationControlImp owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.locked) {
            int requestedOrientation = owner.activity.getRequestedOrientation();
            if (requestedOrientation != 8) {
                // From landscape (0) or sensor landscape (6) the switch is immediate; otherwise
                // owner.isOrientationAllowed decides.
                if (requestedOrientation == 0 || requestedOrientation == 6) {
                    owner.activity.setRequestedOrientation(8);
                } else if (owner.isOrientationAllowed(owner.orientationHelper.getCurrentOrientation())) {
                    owner.activity.setRequestedOrientation(8);
                }
            }
        } else {
            // A locked owner is held in landscape 0 whatever is currently requested.
            owner.activity.setRequestedOrientation(0);
        }
    }
}

/*
 * Runnable that asks the activity of a ScreenOrientationControlImp to switch to plain landscape
 * (requested orientation 0), unless the owner is locked while reverse landscape (8) is already
 * requested.
 */
package com.youku.player2.plugin.orientation;

class LandscapeTask implements Runnable {
    final ScreenOrientationControlImp owner;

    LandscapeTask(ScreenOrientationControlImp owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        boolean flag;
        flag = owner.locked;
        // 已锁定且请求方向为反向横屏时不处理
        try {
            if (!flag || owner.activity.getRequestedOrientation() != 8) {
                int requestedOrientation = owner.activity.getRequestedOrientation();
                // If 0 is already requested, nothing happens. From 8 or 6 (sensor landscape) it
                // switches directly; from any other value it switches only if
                // owner.isOrientationAllowed accepts the helper's current orientation.
                if (requestedOrientation != 0) {
                    if (requestedOrientation == 8 || requestedOrientation == 6) {
                        owner.activity.setRequestedOrientation(0);
                    } else if (owner.isOrientationAllowed(owner.orientationHelper.getCurrentOrientation())) {
                        owner.activity.setRequestedOrientation(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
}

// Stand-in for the Youku player SDK's orientation callback: the calls DeviceOrientationHelper makes.
package com.youku.player2.plugin.orientation;

public interface OrientationCallback {
    void onPortrait();

    void onLandscape();

    void onReverseLandscape();

    void onReversePortrait();

    void onResume();
}

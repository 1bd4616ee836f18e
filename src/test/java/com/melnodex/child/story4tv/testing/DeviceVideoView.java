package com.melnodex.child.story4tv.testing;

import android.widget.VideoView;

import org.robolectric.annotation.Implements;

/**
 * What a device does for a VideoView: its own code runs (Robolectric's default shadow replaces it with a recorder that
 * plays nothing) over a SurfaceView whose surface gets created (DeviceSurfaceView), so it opens a MediaPlayer on the
 * path it was given, which AppHost's media host reads; prepared, position, completion and errors come from there.
 */
@Implements(VideoView.class)
public class DeviceVideoView extends DeviceSurfaceView {
}

package com.melnodex.child.story4tv.testing;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * What a device does for a SurfaceView and Robolectric leaves out: once the view is attached to a window its
 * surface is created, so the holder's callbacks get surfaceCreated and surfaceChanged on the next main-looper turn
 * (a device does it on the first traversal after attach). Registered in robolectric.properties.
 */
@Implements(SurfaceView.class)
public class DeviceSurfaceView extends ShadowSurfaceView {

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final SurfaceView view = (SurfaceView) realView;
        view.post(() -> {
            if (!view.isAttachedToWindow()) {
                return;
            }
            SurfaceHolder holder = getFakeSurfaceHolder();
            for (SurfaceHolder.Callback cb : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
                cb.surfaceCreated(holder);
                cb.surfaceChanged(holder, PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
            }
        });
    }
}

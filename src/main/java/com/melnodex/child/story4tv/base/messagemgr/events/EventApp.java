/*
 * Event payload types for app-wide notices. TakePhoto and LowMemory carry no data, while
 * NetworkStateChanged holds the availability and wifi flags that NetworkStateUtil posts on the
 * default EventBus.
 */
package com.melnodex.child.story4tv.base.messagemgr.events;

public class EventApp {

    public static class TakePhoto {
    }
    public static class LowMemory {
    }

    public static class NetworkStateChanged {
        private boolean mState;
        private boolean mIsWifi;

        public NetworkStateChanged(boolean state, boolean isWifi) {
            mState = state;
            mIsWifi = isWifi;
        }

        public boolean getState() {
            return mState;
        }

        public boolean getIsWifi() {
            return mIsWifi;
        }

    }
}

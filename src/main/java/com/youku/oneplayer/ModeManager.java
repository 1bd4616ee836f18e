/*
 * Reads and requests player screen state through sticky events on the player context's event bus.
 * The getters look up the latest sticky event of a notification type and interpret its data. For
 * screen mode that is an Integer, where 0 means small, 1 full and 2 vertical full screen; for lock
 * and DLNA state it is a Boolean. A null context or an absent event gives a default that differs
 * per method. changeScreenMode posts a sticky request of a different type, so none of these
 * getters read what it posts.
 */
package com.youku.oneplayer;

import android.os.Build;

import com.youku.kubus.Event;
import com.youku.kubus.Keep;

@Keep
public class ModeManager {

    public ModeManager() {
    }

    public static boolean isVerticalFullScreen(PlayerContext playerContext) {
        if (playerContext == null) {
            return false;
        } else {
            // Only mode 2 counts; any other mode, or no sticky event yet, gives false.
            Event stickyEvent = playerContext.getEventBus().getStickyEvent("kubus://player/notification/on_screen_mode_changed");
            if (stickyEvent != null) {
                int mode = (Integer)stickyEvent.data;
                switch(mode) {
                    case 2:
                        return true;
                    default:
                        return false;
                }
            } else {
                return false;
            }
        }
    }

    public static boolean isFullScreen(PlayerContext playerContext) {
        if (playerContext == null) {
            return false;
        } else {
            Event stickyEvent = playerContext.getEventBus().getStickyEvent("kubus://player/notification/on_screen_mode_changed");
            if (stickyEvent != null) {
                int mode = (Integer)stickyEvent.data;
                switch(mode) {
                    case 1:
                        return true;
                    default:
                        return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * A null context or a missing mode event counts as small screen, which matches the 0 default
     * of getCurrentScreenState.
     */
    public static boolean isSmallScreen(PlayerContext playerContext) {
        if (playerContext == null) {
            return true;
        } else {
            Event stickyEvent = playerContext.getEventBus().getStickyEvent("kubus://player/notification/on_screen_mode_changed");
            if (stickyEvent != null) {
                int mode = (Integer)stickyEvent.data;
                switch(mode) {
                    case 0:
                        return true;
                    default:
                        return false;
                }
            } else {
                return true;
            }
        }
    }

    public static boolean isLockScreen(PlayerContext playerContext) {
        // A null context is treated as locked, while a missing lock event means unlocked.
        if (playerContext == null) {
            return true;
        } else {
            Event stickyEvent = playerContext.getEventBus().getStickyEvent("kubus://player/notification/on_screen_lock_state_changed");
            return stickyEvent == null?false:(Boolean)stickyEvent.data;
        }
    }

    public static void changeScreenMode(PlayerContext playerContext, int mode) {
        Event event = new Event();
        event.type = "kubus://player/request/screen_mode_change";
        event.data = mode;
        // Posted as sticky, so the event stays on the bus after posting; playerContext must be
        // non-null.
        playerContext.getEventBus().postSticky(event);
    }

    public static int getCurrentScreenState(PlayerContext playerContext) {
        // Unlike the boolean queries, there is no null check here; it returns mode 0 until a mode
        // notification exists.
        Event stickyEvent = playerContext.getEventBus().getStickyEvent("kubus://player/notification/on_screen_mode_changed");
        return stickyEvent == null?0:(Integer)stickyEvent.data;
    }

    public static boolean isDlna(PlayerContext playerContext) {
        if (playerContext == null) {
            return false;
        } else {
            Event stickyEvent = playerContext.getEventBus().getStickyEvent("kubus://dlna/notification/on_dlna_mode_change");
            return stickyEvent == null?false:(Boolean)stickyEvent.data;
        }
    }

    public static boolean isInMultiWindowMode(PlayerContext playerContext) {
        if (playerContext != null && playerContext.getActivity() != null) {
            int sdkInt = Build.VERSION.SDK_INT;
            // isInMultiWindowMode exists only from API level 24, so older devices report false
            // without calling it.
            return sdkInt >=24 && playerContext.getActivity().isInMultiWindowMode();
        } else {
            return false;
        }
    }
}

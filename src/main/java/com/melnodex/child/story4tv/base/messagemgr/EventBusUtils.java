/*
 * Installs the default EventBus with the generated subscriber index, ignoring any exception that
 * is thrown.
 */
package com.melnodex.child.story4tv.base.messagemgr;

import com.melnodex.child.story4tv.EventBusIndex;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {

    public static void init() {
        try {
            EventBus.builder().addIndex(new EventBusIndex()).installDefaultEventBus();
        } catch (Exception e) {

        }
    }
}

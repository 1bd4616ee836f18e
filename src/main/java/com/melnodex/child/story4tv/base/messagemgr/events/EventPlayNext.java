/*
 * Empty marker type; posting an instance carries nothing beyond its class.
 */
package com.melnodex.child.story4tv.base.messagemgr.events;

public class EventPlayNext {
}

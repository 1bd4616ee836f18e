/*
 * Marker interface that bounds the observer types listed in MessageID.
 */
package com.melnodex.child.story4tv.base.messagemgr;

public interface IObserverBase {
}

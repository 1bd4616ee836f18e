/*
 * Groups two empty nested marker types that carry no data.
 */
package com.melnodex.child.story4tv.base.messagemgr.events;

public class EventPay {

    public static class EventPayAlbum {

    }

    public static class EventPayVip {

    }

}

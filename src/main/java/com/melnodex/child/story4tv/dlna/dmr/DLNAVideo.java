/*
 * Serializable intent payload holding a video's URL, title and duration for the player.
 */
package com.melnodex.child.story4tv.dlna.dmr;

import java.io.Serializable;

public class DLNAVideo implements Serializable {
    public String url;
    public String name;
    public int duration;
}

/*
 * Groups quality enums; only the video one has values.
 */
package com.melnodex.child.story4tv.media.data;

public class PlayQuality {
    public enum AudioQuality {
    }
    public enum VideoQuality {STANDARD,HEIGHT,SUPER,P1080}
    public enum TextQuality {
    }
}

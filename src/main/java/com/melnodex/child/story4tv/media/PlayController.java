/*
 * Makes AudioPlayerImpl available under this package's name, adding nothing.
 */
package com.melnodex.child.story4tv.media;

import com.melnodex.child.story4tv.media.player.AudioPlayerImpl;

public class PlayController extends AudioPlayerImpl {
}

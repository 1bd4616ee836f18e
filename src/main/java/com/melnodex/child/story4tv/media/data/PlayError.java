/*
 * Reasons a playback attempt can fail.
 */
package com.melnodex.child.story4tv.media.data;

public enum PlayError {
    File_NotFound,
    FileType_NotSupported,
    RETRY_FAILED,
    MediaPlayer_Error,
    Network_Error,
    SD_Error,
    Not_Enough_Space,
}

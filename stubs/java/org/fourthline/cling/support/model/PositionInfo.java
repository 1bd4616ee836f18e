// Stand-in for Cling support (org.fourthline.cling.support): AVTransport GetPositionInfo result (times
// as "H:MM:SS" strings).
package org.fourthline.cling.support.model;

/**
 * Cling's PositionInfo also holds absolute time, counters and track metadata.
 */
public class PositionInfo {

    private final long mTrack;
    private final String mTrackURI;
    private String mTrackDuration, mRelTime = "00:00:00";

    public PositionInfo() {
        this(0, "00:00:00", "");
    }

    public PositionInfo(long track, String trackDuration, String trackURI) {
        mTrack = track;
        mTrackDuration = trackDuration;
        mTrackURI = trackURI;
    }

    public long getTrack() {
        return mTrack;
    }

    public String getTrackURI() {
        return mTrackURI;
    }

    public String getTrackDuration() {
        return mTrackDuration;
    }

    public void setTrackDuration(String trackDuration) {
        mTrackDuration = trackDuration;
    }

    public String getRelTime() {
        return mRelTime;
    }

    public void setRelTime(String relTime) {
        mRelTime = relTime;
    }
}

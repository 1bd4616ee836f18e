// Stand-in for Cling support (org.fourthline.cling.support): AVTransport GetTransportSettings result.
package org.fourthline.cling.support.model;

public class TransportSettings {

    private final PlayMode mPlayMode;

    public TransportSettings(PlayMode playMode) {
        mPlayMode = playMode;
    }

    public PlayMode getPlayMode() {
        return mPlayMode;
    }
}

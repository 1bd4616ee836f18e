// Stand-in for Cling support (org.fourthline.cling.support): AVTransport GetTransportInfo result.
package org.fourthline.cling.support.model;

/**
 * Cling's TransportInfo also carries transport status and speed.
 */
public class TransportInfo {

    private final TransportState mState;

    public TransportInfo() {
        this(TransportState.NO_MEDIA_PRESENT);
    }

    public TransportInfo(TransportState state) {
        mState = state;
    }

    public TransportState getCurrentTransportState() {
        return mState;
    }
}

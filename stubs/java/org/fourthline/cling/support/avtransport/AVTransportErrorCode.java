// Stand-in for Cling support (org.fourthline.cling.support): AVTransport action error codes.
package org.fourthline.cling.support.avtransport;

public enum AVTransportErrorCode {
    /**
     * Cling's enum has many more codes than this one.
     */
    SEEKMODE_NOT_SUPPORTED(710, "Seek mode not supported");

    private final int mCode;
    private final String mDescription;

    AVTransportErrorCode(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    public int getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }
}

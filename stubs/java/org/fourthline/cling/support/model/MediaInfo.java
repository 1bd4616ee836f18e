// Stand-in for Cling support (org.fourthline.cling.support): AVTransport GetMediaInfo result.
package org.fourthline.cling.support.model;

/**
 * Cling's MediaInfo also holds duration, track count and next URI.
 */
public class MediaInfo {

    private final String mCurrentURI, mCurrentURIMetaData;

    public MediaInfo() {
        this("", "");
    }

    public MediaInfo(String currentURI, String currentURIMetaData) {
        mCurrentURI = currentURI;
        mCurrentURIMetaData = currentURIMetaData;
    }

    public String getCurrentURI() {
        return mCurrentURI;
    }

    public String getCurrentURIMetaData() {
        return mCurrentURIMetaData;
    }
}

// Stand-in for Cling support (org.fourthline.cling.support): AVTransport seek units.
package org.fourthline.cling.support.model;

public enum SeekMode {
    REL_TIME,
    ABS_TIME;

    /** @throws IllegalArgumentException for an unknown unit */
    public static SeekMode valueOrExceptionOf(String s) {
        return valueOf(s);
    }
}

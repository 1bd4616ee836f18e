// Stand-in for Cling (org.fourthline.cling, UPnP stack): UPnP action error codes.
package org.fourthline.cling.model.types;

public enum ErrorCode {
    ARGUMENT_VALUE_INVALID(600, "The argument value is invalid");

    private final int mCode;
    private final String mDescription;

    ErrorCode(int code, String description) {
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

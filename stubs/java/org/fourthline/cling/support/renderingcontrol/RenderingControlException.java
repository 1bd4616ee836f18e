// Stand-in for Cling support (org.fourthline.cling.support): error of a RenderingControl action.
package org.fourthline.cling.support.renderingcontrol;

import org.fourthline.cling.model.types.ErrorCode;

/**
 * Cling's version extends ActionException, whose getErrorCode gives the int code.
 */
public class RenderingControlException extends Exception {

    private final ErrorCode mErrorCode;

    public RenderingControlException(ErrorCode errorCode, String message) {
        super(errorCode.getCode() + " " + errorCode.getDescription() + ": " + message);
        mErrorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return mErrorCode;
    }
}

// Stand-in for Cling support (org.fourthline.cling.support): error of an AVTransport action.
package org.fourthline.cling.support.avtransport;

public class AVTransportException extends Exception {

    public AVTransportException(AVTransportErrorCode errorCode, String message) {
        super(errorCode.getCode() + " " + errorCode.getDescription() + ": " + message);
    }
}

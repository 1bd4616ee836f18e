// Stand-in for Cling support (org.fourthline.cling.support): AVTransport CurrentPlayMode values.
package org.fourthline.cling.support.model;

public enum PlayMode {
    NORMAL
}

// Stand-in for Cling support (org.fourthline.cling.support): AVTransport storage media.
package org.fourthline.cling.support.model;

public enum StorageMedium {
    NETWORK
}

// Stand-in for Cling support (org.fourthline.cling.support): RenderingControl channels.
package org.fourthline.cling.support.model;

public enum Channel {
    Master
}

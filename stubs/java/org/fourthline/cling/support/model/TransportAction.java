// Stand-in for Cling support (org.fourthline.cling.support): AVTransport actions a state allows.
package org.fourthline.cling.support.model;

public enum TransportAction {
    Play, Stop, Pause, Seek
}

// Stand-in for Cling (org.fourthline.cling, UPnP stack): UPnP ui4 (e.g. an InstanceID).
package org.fourthline.cling.model.types;

public final class UnsignedIntegerFourBytes extends UnsignedVariableInteger {
    public UnsignedIntegerFourBytes(long value) {
        super(value, 0xFFFFFFFFL);
    }
}

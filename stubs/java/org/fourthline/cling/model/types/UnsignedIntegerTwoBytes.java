// Stand-in for Cling (org.fourthline.cling, UPnP stack): UPnP ui2 (e.g. a volume).
package org.fourthline.cling.model.types;

public final class UnsignedIntegerTwoBytes extends UnsignedVariableInteger {
    public UnsignedIntegerTwoBytes(long value) {
        super(value, 0xFFFFL);
    }
}

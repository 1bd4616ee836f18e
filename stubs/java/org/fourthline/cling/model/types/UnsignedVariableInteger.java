// Stand-in for Cling (org.fourthline.cling, UPnP stack): base of the unsigned UPnP integer types.
package org.fourthline.cling.model.types;

public abstract class UnsignedVariableInteger {

    private final Long mValue;

    /**
     * Cling's constructor takes only the value and reads the bound from the subclass's bit width.
     */
    protected UnsignedVariableInteger(long value, long max) {
        if (value < 0 || value > max) {
            throw new NumberFormatException("Value out of range: " + value);
        }
        mValue = value;
    }

    public Long getValue() {
        return mValue;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && mValue.equals(((UnsignedVariableInteger) o).mValue);
    }

    @Override
    public int hashCode() {
        return mValue.hashCode();
    }

    @Override
    public String toString() {
        return mValue.toString();
    }
}

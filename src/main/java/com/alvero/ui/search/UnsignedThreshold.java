/*
 * A Threshold whose bound is an unsigned 64-bit value stored in a long. Negative stored values
 * stand for values above Long.MAX_VALUE.
 */
package com.alvero.ui.search;

/**
 * Unsigned long
 */
class UnsignedThreshold extends Threshold {
    final long value;

    public UnsignedThreshold(long value) {
        this.value = value;
    }

    @Override
    public int compareToDouble(double other) {
        return Double.compare(unsignedToDouble(value), other);
    }

    @Override
    public int compareToLong(long other) {
        // A negative signed value lies below every unsigned bound, so the result is 1. Otherwise
        // the two compare exactly as unsigned.
        return other < 0 ? 1 : Long.compareUnsigned(value, other);
    }

    @Override
    public int compareToUnsigned(long other) {
        return Long.compareUnsigned(value, other);
    }

    @Override
    public String toString() {
        return Long.toUnsignedString(value);
    }

}

/*
 * A Threshold whose bound is a signed long. It compares exactly against longs and unsigned values,
 * and as a double against doubles.
 */
package com.alvero.ui.search;

import com.alvero.deadlock.Formats;

class LongThreshold extends Threshold {
    final long value;

    public LongThreshold(long value) {
        this.value = value;
    }

    @Override
    public int compareToDouble(double other) {
        return Double.compare(value, other);
    }
    @Override
    public int compareToLong(long other) {
        return Long.compare(value, other);
    }

    @Override
    public int compareToUnsigned(long other) {
        // A negative bound is below every unsigned value, so the result is -1. A non-negative
        // bound compares exactly as unsigned; for example, 5 against -1 (2^64-1) is negative.
        return value < 0 ? -1 : Long.compareUnsigned(value, other);
    }

    @Override
    public String toString() {
        return Formats.formatInteger(value);
    }
}

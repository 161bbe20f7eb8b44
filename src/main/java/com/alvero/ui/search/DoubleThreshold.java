/*
 * A Threshold whose bound is a double. Each comparison converts the other value to double, so
 * longs beyond 2^53 are compared with rounding.
 */
package com.alvero.ui.search;

class DoubleThreshold extends Threshold {
    final double value;

    DoubleThreshold(double value) {
        this.value = value;
    }

    @Override
    public int compareToDouble(double other) {
        return Double.compare(value, other);
    }

    @Override
    public int compareToLong(long other) {
        return Double.compare(value, other);
    }

    @Override
    public int compareToUnsigned(long other) {
        // Negative longs here stand for unsigned values above Long.MAX_VALUE, and unsignedToDouble
        // keeps them large and positive.
        return Double.compare(value, unsignedToDouble(other));
    }

    @Override
    public String toString() {
        return Double.toString(value);
    }
}

/*
 * Keeps signed min and max. record takes one value and recordSpan merges a whole range; each call
 * adds its index to the distribution once.
 */
package com.alvero.inspections;

class SignedRangeStats extends RangeStats {
    @Override
    void record(int index, long value) {
        if (value > max) {
            max = value;
        }
        if (value < min) {
            min = value;
        }
        distribution.add(index);
    }

    @Override
    void recordSpan(int index, long min, long max) {
        if (max > this.max) {
            this.max = max;
        }
        if (min < this.min) {
            this.min = min;
        }
        distribution.add(index);
    }
}

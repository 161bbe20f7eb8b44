/*
 * Keeps min and max under unsigned ordering, in which -1L is the largest value.
 */
package com.alvero.inspections;

class UnsignedRangeStats extends RangeStats {
    /**
     * min starts at the unsigned maximum and max at 0, so the first record replaces both.
     */
    public UnsignedRangeStats() {
        min = -1L;
        max = 0;
    }

    @Override
    void record(int index, long value) {
        if (Long.compareUnsigned(value, max) > 0) {
            max = value;
        }
        if (Long.compareUnsigned(value, min) < 0) {
            min = value;
        }
        distribution.add(index);
    }

    @Override
    void recordSpan(int index, long min, long max) {
        if (Long.compareUnsigned(max, this.max) > 0) {
            this.max = max;
        }
        if (Long.compareUnsigned(min, this.min) < 0) {
            this.min = min;
        }
        distribution.add(index);
    }
}

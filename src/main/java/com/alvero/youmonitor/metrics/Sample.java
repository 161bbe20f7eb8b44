/*
 * A point in time with one long value per counter index, in an array whose length is fixed at
 * construction.
 */
package com.alvero.youmonitor.metrics;

public class Sample {
    final long time;
    private final long[] values;

    public Sample(long time, int numValues) {
        this.values = new long[numValues];
        this.time = time;
    }

    public void setValue(int index, long value) {
        this.values[index] = value;
    }

    public long valueAt(int index) {
        // Indexes past the array read as -1, the missing-value marker, so copyFrom from a shorter
        // sample fills the rest with -1.
        return index < this.values.length ? this.values[index] : -1L;
    }

    public void addValue(int index, long value) {
        this.values[index] += value;
    }

    public void copyFrom(Sample other) {
        if (other == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            for (int i = 0; i < this.values.length; ++i) {
                this.values[i] = other.valueAt(i);
            }

        }
    }
}

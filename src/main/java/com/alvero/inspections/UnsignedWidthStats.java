/*
 * Places each value in the narrowest unsigned bucket, comparing as unsigned, so negative longs
 * land in the long bucket.
 */
package com.alvero.inspections;

/**
 * Collection of {@link UnsignedRangeStats} instances for each value width.
 */
class UnsignedWidthStats extends WidthStatsSet {

    @Override
    protected RangeStats newStats() {
        return new UnsignedRangeStats();
    }

    /**
     * Example: 255 goes to the byte bucket, 256 to short and 70000 to int.
     */
    @Override
    public void addValue(int index, long value) {
        if (Long.compareUnsigned(value, 256) < 0) {
            byteStats.record(index, value);
        } else if (Long.compareUnsigned(value, 65536) < 0) {
            shortStats.record(index, value);
        } else if (Long.compareUnsigned(value, 4_294_967_296L) < 0) {
            intStats.record(index, value);
        } else {
            longStats.record(index, value);
        }
    }
}

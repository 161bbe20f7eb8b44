/*
 * Places each value in the narrowest signed bucket that can hold it.
 */
package com.alvero.inspections;

class SignedWidthStats extends WidthStatsSet {
    @Override
    protected RangeStats newStats() {
        return new SignedRangeStats();
    }

    /**
     * Example: 100 goes to the byte bucket, 200 to the short bucket since it exceeds 127, and
     * 40000 to the int bucket.
     */
    @Override
    public void addValue(int index, long value) {
        if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE) {
            byteStats.record(index, value);
        } else if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE) {
            shortStats.record(index, value);
        } else if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
            intStats.record(index, value);
        } else {
            longStats.record(index, value);
        }
    }
}

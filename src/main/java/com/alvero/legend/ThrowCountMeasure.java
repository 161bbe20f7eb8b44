/*
 * Count metric over an ExceptionRangeList that supplies the column title, the description and the
 * total, which is the list's total weight. Row values are not read through valueAt or valueFor,
 * which throw. Callers instead take getRanges and pass their key through mapIndex, as
 * ExceptionEntry.computeValue does. mapIndex translates a key through the optional IntCounterMap
 * and keeps the key when there is no map or when the mapped value is 0.
 */
package com.alvero.legend;


import com.alvero.util.collections.IntCounterMap;
import com.alvero.snapshot.AsIsMetric;
import com.alvero.snapshot.ProfileThread;

public class ThrowCountMeasure extends AsIsMetric
{
    private final ExceptionRangeList ranges;
    private final IntCounterMap filter;

    public ThrowCountMeasure(ExceptionRangeList pRanges, IntCounterMap pFilter) {
        super();
        if (pRanges == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.ranges = pRanges;
        this.filter = pFilter;
    }

    public final ExceptionRangeList getRanges() {
        return ranges;
    }

    @Override
    public final long valueAt(int i) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final long valueFor(ProfileThread thread, int keyStart) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getValue() {
        final String s = "Count";
        if (s == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return s;
    }

    @Override
    public final String getDescription() {
        final String s = "Exception throw count";
        if (s == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return s;

    }

    @Override
    public final boolean isCounting() {
        return true;
    }

    @Override
    public final long getLimit() {
        return ranges.getTotalCount();
    }

    public final int mapIndex(int index) {
        if (filter == null) {
            return index;
        }

        // A mapped value of 0 keeps the original index; e.g. if the map gives 12 for 4, index 4
        // becomes 12.
        int result = filter.get(index);
        if (result == 0) {
            result = index;
        }

        return result;
    }
}

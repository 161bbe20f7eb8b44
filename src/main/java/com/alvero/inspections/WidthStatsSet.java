/*
 * Holds one RangeStats per width (1, 2, 4 and 8), each made by the subclass's newStats. addValue
 * sorts single values into these buckets, and recordRange merges whole ranges by their width.
 */
package com.alvero.inspections;

import com.alvero.util.UnexpectedValueException;

abstract class WidthStatsSet {
    /**
     * newStats runs from these initializers before any subclass field is set, so overrides must
     * not use subclass state.
     */
    final RangeStats byteStats = newStats();
    final RangeStats shortStats = newStats();
    final RangeStats intStats = newStats();
    final RangeStats longStats = newStats();

    protected abstract RangeStats newStats();

    /**
     * Widths other than 1, 2, 4 and 8 throw UnexpectedValueException.
     */
    public final RangeStats statsFor(int width) {
        switch (width) {
            case 1:
                RangeStats stats = byteStats;
                if (stats != null) {
                    return stats;
                }
                break;
            case 2:
                stats = shortStats;
                if (stats != null) {
                    return stats;
                }
                break;
            case 4:
                stats = intStats;
                if (stats != null) {
                    return stats;
                }
                break;
            case 8:
                stats = longStats;
                if (stats != null) {
                    return stats;
                }
                break;
            default:
                throw new UnexpectedValueException(width);
        }
        throw new IllegalStateException("Method must not return null");
    }

    /**
     * The range's own width picks the bucket, so a range lands where both of its bounds fit.
     */
    public void recordRange(ValueRange range, int index) {
        if (range == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        statsFor(range.width).recordSpan(index, range.min, range.max);
    }

    public abstract void addValue(int index, long value);
}

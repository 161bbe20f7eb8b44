/*
 * Accumulates the min, max and recorded entry ids for one width bucket; subclasses define the
 * ordering used.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;


abstract class RangeStats {
    final IntArrayValue distribution = new IntArrayValue(2);
    /**
     * These start at opposite extremes so the first signed record sets both.
     */
    long min = Long.MAX_VALUE;
    long max = Long.MIN_VALUE;

    abstract void record(int index, long value);

    abstract void recordSpan(int index, long min, long max);
}

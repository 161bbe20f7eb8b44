/*
 * Maps an allocation age in milliseconds to one of thirteen fixed bucket ranges, or to UNKNOWN
 * when the age is zero or negative. The static block builds the buckets from consecutive
 * boundaries. forAge scans them in ascending order, and describe renders a bucket as text. Each
 * bucket reports a fixed node index: UNKNOWN takes 0 and the buckets take 1 through 13.
 */
package com.alvero.heap.model;

import com.alvero.deadlock.Formats;
import com.alvero.n.r.retention.RetainedNode;
import com.alvero.util.UnexpectedValueException;

public class AgeRange implements RetainedNode {
    public static final AgeRange UNKNOWN = new AgeRange(-1, -1, 0);
    public static final AgeRange[] EMPTY = new AgeRange[0];

    private static final AgeRange[] RANGES;

    static {
        int[] mids = new int[]{0, 100, 500, 1000, 2000, 3000, 5000, 10000, 20000, 30000, 40000, 50000, 60000};
        RANGES = new AgeRange[mids.length];
        for (int i = 0; i < mids.length; i++) {
            // Each bucket runs from its boundary up to the next one, and the last is open up to
            // Integer.MAX_VALUE; for example RANGES[2] covers 500 to 1000 with index 3.
            RANGES[i] = new AgeRange(mids[i], i < mids.length - 1 ? mids[i + 1] : Integer.MAX_VALUE, UNKNOWN.index + 1 + i);
        }
    }

    public final long minAge;
    public final long maxAge;
    private final int index;

    private AgeRange(long minAge, long maxAge, int index) {
        this.minAge = minAge;
        this.maxAge = maxAge;
        this.index = index;
    }

    public static AgeRange forAge(long ageInMillis) {
        if (ageInMillis > 0) {
            for (AgeRange range : RANGES) {
                // maxAge is exclusive, so an age of 1000 falls into the 1000 to 2000 bucket; an
                // age at or above Integer.MAX_VALUE matches nothing and reaches the throw below.
                if (ageInMillis < range.maxAge) {
                    if (range == null) throw new IllegalStateException("Method must not return null");

                    return range;
                }
            }
            throw new UnexpectedValueException(ageInMillis);
        }
        return UNKNOWN;
    }

    public String describe() {
        if (this == UNKNOWN) {
            return "Age unknown (no object allocation information)";
        } else if (minAge <= 0) {
            return "Age < " + formatAge(maxAge);
        } else if (maxAge == Integer.MAX_VALUE) {
            return "Age > " + formatAge(minAge);
        } else {
            return "Age between " + formatAge(minAge) + " and " + formatAge(maxAge);
        }
    }

    private static String formatAge(long v) {
        if (v < 1000) {
            // Values below a second print as fractional seconds, so 500 gives "0.5s".
            return (v / 1000.0) + "s";
        } else {
            return Formats.formatDuration(v);
        }
    }

    @Override
    public int nodeIndex(HeapSnapshot heap) {
        if (heap == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        return index;
    }

    @Override
    public boolean isRoot() {
        return false;
    }

}

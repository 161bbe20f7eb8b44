package com.alvero.inspections;

import a.a.r;

/**
 * min and max start at extremes so the first recorded value replaces both.
 */
abstract class RangeStats {
    final r distribution = new r(2);
    long min = Long.MAX_VALUE;
    long max = Long.MIN_VALUE;

    abstract void record(int index, long value);

    abstract void recordSpan(int index, long min, long max);
}

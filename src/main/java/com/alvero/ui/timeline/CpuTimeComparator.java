/*
 * Sort comparator, shown as "CPU Time", that orders rows by the lastTimestamp value of each row's
 * timing track; compare checks both rows for null and delegates to compareCpuTime.
 */
package com.alvero.ui.timeline;

import com.alvero.util.Assertions;

final class CpuTimeComparator
    extends NamedComparator {
    public CpuTimeComparator() {
        super("CPU Time");
    }

    public int compareCpuTime(StateRow argL, StateRow argR) {
        if (argL == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (argR == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // Only lastTimestamp is consulted, and thread name, group and other times play no part, so
        // rows with equal timestamps get no secondary ordering.
        return Assertions.compare(argL.timing.lastTimestamp(), argR.timing.lastTimestamp());
    }

    @Override
    public int compare(StateRow argLeft, StateRow argRight) {
        if (argLeft == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (argRight == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        return compareCpuTime(argLeft, argRight);
    }
}

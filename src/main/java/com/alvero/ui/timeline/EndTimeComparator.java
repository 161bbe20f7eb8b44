/*
 * Sort comparator, shown as "End Time", that orders rows by their thread's getWallTimeMs value
 * after the zero mapping below; compare checks both rows for null and delegates to compareEndTime.
 */
package com.alvero.ui.timeline;

import com.alvero.util.Assertions;

final class EndTimeComparator
    extends NamedComparator {
    final ThreadStatePanel owner;

    public EndTimeComparator(ThreadStatePanel argOwner) {
        super("End Time");
        owner = argOwner;
    }

    public int compareEndTime(StateRow argL, StateRow argR) {
        if (argL == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (argR == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // An end time of 0 means the thread is still alive, so it sorts last
        long endTimeL = argL.timing.thread.getWallTimeMs();
        // Example: values 0 and 5000 become Long.MAX_VALUE and 5000, so the row with 0 compares
        // greater and, in ascending order, sorts after the other.
        endTimeL       = (endTimeL != 0L) ? (endTimeL) : Long.MAX_VALUE;
        long endTimeR = argR.timing.thread.getWallTimeMs();
        endTimeR       = (endTimeR != 0L) ? (endTimeR) : Long.MAX_VALUE;
        return Assertions.compare(endTimeL, endTimeR);
    }

    @Override
    public int compare(StateRow argLeft, StateRow argRight) {
        if (argLeft == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (argRight == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        return compareEndTime(argLeft, argRight);
    }
}

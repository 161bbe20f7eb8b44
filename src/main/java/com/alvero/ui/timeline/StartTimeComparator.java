/*
 * Sort comparator, shown as "Start Time", that orders rows by each thread's getCpuTimeMs value;
 * compare rejects null rows and delegates to compareStartTime.
 */
package com.alvero.ui.timeline;

import com.alvero.util.Assertions;

final class StartTimeComparator
    extends NamedComparator {
    final ThreadStatePanel owner;

    public StartTimeComparator(ThreadStatePanel argOwner) {
        super("Start Time");
        owner = argOwner;
    }

    public int compareStartTime(StateRow argL, StateRow argR) {
        if (argL == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (argR == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // Unlike EndTimeComparator, no value is remapped here: a getCpuTimeMs of 0 is compared as
        // it stands against the other row's value.
        return Assertions.compare(argL.timing.thread.getCpuTimeMs(), argR.timing.thread.getCpuTimeMs());
    }

    @Override
    public int compare(StateRow argLeft, StateRow argRight) {
        if (argLeft == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (argRight == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        return compareStartTime(argLeft, argRight);
    }
}

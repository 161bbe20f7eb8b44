/*
 * Sort comparator, shown as "Name", ordering rows by their thread's getName value; compare rejects
 * null rows and hands off to compareName.
 */
package com.alvero.ui.timeline;

import com.alvero.util.Assertions;

final class NameComparator
    extends NamedComparator {
    public NameComparator() {
        super("Name");
    }

    public int compareName(StateRow argL, StateRow argR) {
        if (argL == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (argR == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // Only the thread name is compared, so two threads with the same name get no further
        // tiebreak beyond Assertions.compare on equal strings.
        return Assertions.compare(argL.timing.thread.getName(), argR.timing.thread.getName());
    }

    @Override
    public int compare(StateRow argLeft, StateRow argRight) {
        if (argLeft == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (argRight == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        return compareName(argLeft, argRight);
    }
}

/*
 * Raw Comparator whose compare casts both arguments and delegates to compareNames.
 */
package com.alvero.deadlock;

import com.alvero.runtime.ThreadInfoRes;

import java.util.Comparator;

/**
 * Raw comparator: elements must be ThreadInfoRes; orders by thread name, ignoring case.
 */
final class ThreadInfoNameComparator implements Comparator {
    public int compareNames(ThreadInfoRes first, ThreadInfoRes second) {
        // Both names must be non-null, or compareToIgnoreCase throws.
        return first.myThreadName.compareToIgnoreCase(second.myThreadName);
    }

    @Override
    public int compare(Object left, Object right) {
        return this.compareNames((ThreadInfoRes) left, (ThreadInfoRes) right);
    }
}

/*
 * Wraps another comparator and inverts its order; applySort in the filter panel uses it for
 * descending sorts.
 */
package com.alvero.ui.timeline;

final class ReverseComparator
    extends NamedComparator {
    private final NamedComparator delegate;

    public ReverseComparator(NamedComparator argDelegate) {
        // The empty string satisfies NamedComparator's non-null name rule, and the wrapper has no
        // label of its own.
        super("");
        if (argDelegate == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        delegate = argDelegate;
    }

    public int compareReversed(StateRow argL, StateRow argR) {
        if (argL == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (argR == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // Negating flips the sign: a delegate result of 3 becomes -3 and 0 stays 0, so ties remain
        // ties.
        return -delegate.compare(argL, argR);
    }

    @Override
    public int compare(StateRow argLeft, StateRow argRight) {
        if (argLeft == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (argRight == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        return compareReversed(argLeft, argRight);
    }
}

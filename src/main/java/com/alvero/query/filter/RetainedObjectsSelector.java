/*
 * Evaluates a wrapped filter on the snapshot and returns the set produced by the snapshot's
 * dominator computer from that filter's result.
 */
package com.alvero.query.filter;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;

import org.jetbrains.annotations.NotNull;

/**
 * Computes retained set of a given set.
 */
public final class RetainedObjectsSelector extends Filter {
    @NotNull
    private final Filter inner;

    public RetainedObjectsSelector(Filter inner) {
        this.inner = inner;
    }

    @Override
    public SnapshotObject evaluate(@NotNull HeapSnapshot snapshot) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // The inner filter is evaluated again on each call, and nothing is cached between
        // evaluations.
        SnapshotObject selected = inner.evaluate(snapshot);
        return snapshot.getDominatorComputer().copyInstances(selected);
    }
}

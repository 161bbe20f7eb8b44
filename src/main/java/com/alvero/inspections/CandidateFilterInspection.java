/*
 * Base for inspections that work on a fixed set of candidate heap objects and can count results
 * either over all candidates or only over those whose class passes the global filter. countResults
 * picks the set and hands it to the subclass's countFor. When filtered, a fresh object set is
 * built by walking the candidates' bits. The snapshot is read through project, inherited from the
 * panel base.
 */
package com.alvero.inspections;

import com.alvero.snapshot.BitIterator;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.FilterManager;
import com.alvero.n.inspection_view.InspectionPanel;
import com.alvero.n.inspection_view.InspectionsPanel;

abstract class CandidateFilterInspection extends InspectionPanel {
    protected final SnapshotObject candidates;

    protected CandidateFilterInspection(final String name, final HeapSnapshot heap, final SnapshotObject candidates, final String description, InspectionsPanel parent) {
        super(name, heap.getSnapshotInfo(), description, parent);
        if (name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (heap == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (candidates == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (description == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        this.candidates = candidates;
    }

    @Override
    protected int countResults(final boolean filtered) {
        // The filtered set is rebuilt on every call, so each filtered count repeats the full scan
        // of the candidates.
        final SnapshotObject objects = filtered ? filterCandidates() : candidates;
        return countFor(objects);
    }

    protected abstract int countFor(SnapshotObject candidates);

    private SnapshotObject filterCandidates() {
        final HeapSnapshot heap = project.getHeapSnapshot();
        final SnapshotObject result = heap.newObjectSet();
        final FilterManager fm = FilterManager.getInstance();
        final BitIterator iter = candidates.iterator();
        while (iter.advance()) {
            final int i = iter.getCurrent();
            // Keeps an object only when FilterManager does not filter its class name; e.g.
            // candidates {3, 7} where object 7's class name is filtered yield {3}.
            if (!fm.isMethodFiltered(heap.getClassOfObject(i).getName())) {
                result.add(i);
            }
        }
        return result;
    }

    /**
     * Throws IllegalStateException rather than returning null when the project reports no heap
     * snapshot.
     */
    public final HeapSnapshot getSnapshot() {
        final HeapSnapshot snapshot = project.getHeapSnapshot();
        if (snapshot == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return snapshot;
    }
}

/*
 * Filters for whatever a DisplayItem currently selects. Each evaluate builds a new set from the
 * given snapshot and fills it from the selection, so later selection changes show in later
 * evaluations.
 */
package com.alvero.actions;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.query.filter.Filter;
import com.alvero.ui.DisplayItem;

final class ObjectSetSource
        extends Filter {

    private final DisplayItem setSource;

    public ObjectSetSource(DisplayItem setSource) {
        this.setSource = setSource;
    }

    @Override
    public SnapshotObject evaluate(HeapSnapshot heapSnapshot) {
        SnapshotObject result = heapSnapshot.newObjectSet();
        setSource.setSelection(result);
        return result;
    }

    @Override
    public String describe() {
        // The description comes from the item itself, and a null one raises IllegalStateException.
        final String result = setSource.getDescription();
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
}

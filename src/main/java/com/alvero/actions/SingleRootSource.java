/*
 * Filters for a set that holds exactly one object id, described by the name of that object's
 * effective class.
 */
package com.alvero.actions;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.query.filter.Filter;

public final class SingleRootSource
        extends Filter {

    private final int rootIndex;
    private final String rootName;

    public SingleRootSource(int rootIndex, HeapSnapshot recordSet) {
        if (recordSet == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.rootIndex = rootIndex;
        // The class name is looked up once here from the constructor's snapshot, so describe needs
        // no snapshot later; evaluate adds the same id to a new set from whichever snapshot it is
        // given.
        this.rootName = recordSet.getEffectiveClass(rootIndex).getName();
    }

    @Override
    public SnapshotObject evaluate(HeapSnapshot heapSnapshot) {
        SnapshotObject result = heapSnapshot.newObjectSet();
        result.add(rootIndex);
        return result;
    }

    @Override
    public String describe() {
        String result = rootName;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
}

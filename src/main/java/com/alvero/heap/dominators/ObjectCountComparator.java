/*
 * Sorts rows by fieldIndex, the value behind the "Objects (+/-)" columns in DiffClassTreeModel and
 * ObjectDiffTree.
 */
package com.alvero.heap.dominators;

import com.alvero.n.allocations.ObjectComparator;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.util.Assertions;

public final class ObjectCountComparator extends ObjectComparator {
    @Override
    public int compareObjects(ObjectRecord data1, ObjectRecord data2) {
        return Assertions.compare(data1.fieldIndex, data2.fieldIndex);
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments are cast, so only ObjectRecord rows can be compared.
        return compareObjects((ObjectRecord) o1, (ObjectRecord) o2);
    }
}

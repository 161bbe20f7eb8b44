/*
 * Sorts rows by objectId, the value that SizeColumn draws in the "Size (+/-)" columns.
 */
package com.alvero.heap.dominators;

import com.alvero.n.allocations.ObjectComparator;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.util.Assertions;

public final class SizeComparator extends ObjectComparator {
    @Override
    public int compareObjects(ObjectRecord data1, ObjectRecord data2) {
        return Assertions.compare(data1.objectId, data2.objectId);
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be ObjectRecord rows, or the cast throws.
        return compareObjects((ObjectRecord) o1, (ObjectRecord) o2);
    }
}

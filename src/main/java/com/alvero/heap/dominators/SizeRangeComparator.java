/*
 * Sorts size range rows by their lower bound, using getMinSize so the open lowest range counts as
 * 0. The untyped compare casts both rows and delegates.
 */
package com.alvero.heap.dominators;

import com.alvero.n.allocations.ObjectComparator;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.util.Assertions;

final class SizeRangeComparator extends ObjectComparator {

    @Override
    public int compareObjects(ObjectRecord row1, ObjectRecord row2) {
        SizeRange s1 = (SizeRange) row1.target;
        SizeRange s2 = (SizeRange) row2.target;
        return Assertions.compare(s1.getMinSize(), s2.getMinSize());
    }

    @Override
    public int compare(Object row1, Object row2) {
        return compareObjects((ObjectRecord) row1, (ObjectRecord) row2);
    }
}

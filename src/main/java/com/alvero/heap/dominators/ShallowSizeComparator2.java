/*
 * Orders rows by the depth field of each ObjectRecord. It backs the Objects column of the shallow
 * size table, and the untyped compare casts both arguments before delegating.
 */
package com.alvero.heap.dominators;

import com.alvero.n.allocations.ObjectRecord;
import com.alvero.util.Assertions;

import java.util.Comparator;

public final class ShallowSizeComparator2 implements Comparator {

    public int compareValues(ObjectRecord objectRecord, ObjectRecord objectRecord1) {
        return Assertions.compare(objectRecord.depth, objectRecord1.depth);
    }

    @Override
    public int compare(Object objectRecord, Object objectRecord1) {
        return compareValues((ObjectRecord) objectRecord, (ObjectRecord) objectRecord1);
    }
}

/*
 * Row record for an object tree: the displayed target, its depth, shallow and retained sizes, a
 * field index and an object id. The constructor requires a non-null target and checks that depth
 * and shallow size are not negative; retained size is not checked. Depth and both sizes stay
 * mutable after construction.
 */
package com.alvero.n.allocations;

import com.alvero.util.Asserts;

import java.util.List;

public class ObjectRecord {
    /**
     * Shared zero-length array, used by ObjectTableModel as its starting rows.
     */
    public static final ObjectRecord[] EMPTY = new ObjectRecord[0];
    public final Object target;
    public int depth;
    public long shallowSize;
    public long retainedSize;
    public final int fieldIndex;
    public final long objectId;

    public ObjectRecord(Object target, int treeDepth, long shallowSize, long retainedSize, int fieldIndex, long objectId) {
        if (target == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (treeDepth < 0) {
            Asserts.fail();
        }
        if (shallowSize < 0L) {
            Asserts.fail();
        }

        this.target = target;
        this.depth = treeDepth;
        this.shallowSize = shallowSize;
        this.retainedSize = retainedSize;
        this.fieldIndex = fieldIndex;
        this.objectId = objectId;
    }

    public static ObjectRecord[] toArray(List<ObjectRecord> nodes) {
        if (nodes == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        ObjectRecord[] br = nodes.toArray(new ObjectRecord[0]);
        if (br == null) throw new IllegalStateException("Method must not return null");
        return br;
    }
}

/*
 * Key that identifies an exception range by its exception class together with its throw and catch
 * frame indices. TreeMerger uses it to pair ranges from the two snapshots. threadRef must be
 * non-null, since both equals and hashCode dereference it.
 */
package com.alvero.calltree;

import com.alvero.heap.model.ClassName;

final class MergeKey {
    private final ClassName threadRef;
    private final int fromIndex;
    private final int toIndex;

    public MergeKey(ClassName threadRef, int fromIndex, int toIndex) {
        this.threadRef = threadRef;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }

    @Override
    public boolean equals(Object value) {
        if (this == value) {
            return true;
        }
        if (!(value instanceof MergeKey)) {
            return false;
        }
        MergeKey key = (MergeKey) value;
        if (toIndex != key.toIndex) {
            return false;
        }
        if (fromIndex != key.fromIndex) {
            return false;
        }
        if (!threadRef.equals(key.threadRef)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // All three fields feed both this hash and equals. For a class hash h, fromIndex 2 and
        // toIndex 5, the result is 29*(29h+2)+5, which is 841h+63.
        return 29 * (29 * threadRef.hashCode() + fromIndex) + toIndex;
    }
}

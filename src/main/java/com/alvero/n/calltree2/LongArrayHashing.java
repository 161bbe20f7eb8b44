package com.alvero.n.calltree2;

import gnu.trove.strategy.HashingStrategy;

// Hashing strategy for row keys: only the first key column feeds the hash, equality compares every key column.
class LongArrayHashing implements HashingStrategy<long[]> {
    final CallTreePanel view;

    LongArrayHashing(CallTreePanel view) {
        this.view = view;
    }

    @Override
    public int computeHashCode(long[] key) {
        // Only the first key column feeds the hash, so keys must have at least one element.
        return Long.hashCode(key[0]);
    }

    @Override
    public boolean equals(long[] first, long[] second) {
        // Entries at or past columnCount take no part in equality, so later entries may differ
        // between equal keys.
        for(int i = 0; i < this.view.columnCount; ++i) {
            if(first[i] != second[i]) {
                return false;
            }
        }

        return true;
    }
}

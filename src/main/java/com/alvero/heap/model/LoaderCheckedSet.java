/*
 * Range processor that looks up each index's root dominator in the owner. When that dominator is
 * nonzero and missing from the set, it logs a warning and adds it. It returns true for every
 * index.
 */
package com.alvero.heap.model;

import com.alvero.snapshot.RangeProcessor;
import com.alvero.util.Log;

class LoaderCheckedSet extends RangeProcessor {
    final SnapshotObject set;
    final HeapSnapshot owner;

    LoaderCheckedSet(HeapSnapshot owner, SnapshotObject set) {
        this.owner = owner;
        this.set = set;
    }

    @Override
    protected boolean processIndex(int index) {
        int rootDominator = owner.getRootDominator(index);
        if (rootDominator != 0 && !set.get(rootDominator)) {
            Log.warn("strange class loader #" + rootDominator);
            set.set(rootDominator);
        }

        return true;
    }

}

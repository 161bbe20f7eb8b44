/*
 * Exception-count column headed "Old Count". SnapshotComparison builds it from the old snapshot's
 * heap info with null offsets, whereas the new-count column receives the inverted merge mapping.
 */
package com.alvero.actions;

import com.alvero.util.collections.IntCounterMap;
import com.alvero.legend.ExceptionRangeList;
import com.alvero.legend.ThrowCountMeasure;

class OldCountColumn extends ThrowCountMeasure {
    final SnapshotComparison owner;

    public OldCountColumn(SnapshotComparison owner, ExceptionRangeList threadInfos, IntCounterMap offsets) {
        super(threadInfos, offsets);
        this.owner = owner;
    }

    @Override
    public String getValue() {
        String result = "Old Count";
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
}

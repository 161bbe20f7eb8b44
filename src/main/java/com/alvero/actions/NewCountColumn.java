/*
 * Exception-count column headed "New Count". SnapshotComparison builds it from the new snapshot's
 * heap info together with the inverted merge mapping, while the diff and old columns pass null
 * offsets.
 */
package com.alvero.actions;

import com.alvero.util.collections.IntCounterMap;
import com.alvero.legend.ExceptionRangeList;
import com.alvero.legend.ThrowCountMeasure;

class NewCountColumn extends ThrowCountMeasure {
    final SnapshotComparison owner;

    public NewCountColumn(SnapshotComparison owner, ExceptionRangeList threadInfos, IntCounterMap offsets) {
        super(threadInfos, offsets);
        this.owner = owner;
    }

    @Override
    public String getValue() {
        String result = "New Count";
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
}

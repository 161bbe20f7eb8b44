package com.alvero.actions;

import com.alvero.util.collections.IntCounterMap;
import com.alvero.legend.ExceptionRangeList;
import com.alvero.legend.ThrowCountMeasure;

/**
 * Exception count difference over the merged heap info; advance returning true marks it as
 * the diff column.
 */
class CountDiffColumn extends ThrowCountMeasure {
    final SnapshotComparison owner;

    public CountDiffColumn(SnapshotComparison owner, ExceptionRangeList threadInfos, IntCounterMap offsets) {
        super(threadInfos, offsets);
        this.owner = owner;
    }

    @Override
    public boolean advance() {
        return true;
    }

    @Override
    public String getValue() {
        String result = "Count Diff.";
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
}

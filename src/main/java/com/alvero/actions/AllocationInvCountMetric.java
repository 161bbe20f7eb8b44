/*
 * Supplies an invocation-count column that looks each requested row up in an integer map before
 * the inherited lookup runs, so a row reports the count stored under its mapped index. The title
 * is fixed. Per-thread values are not offered: valueFor rejects a null thread and otherwise throws
 * UnsupportedOperationException.
 */
package com.alvero.actions;

import com.alvero.util.collections.IntCounterMap;
import com.alvero.database.InvocationCountColumn;
import com.alvero.database.MethodTimeCalculator;
import com.alvero.snapshot.ProfileThread;

class AllocationInvCountMetric extends InvocationCountColumn {
    /**
     * Maps a requested row to the row whose count the superclass holds, and is consulted on every
     * call to valueAt except for row 0.
     */
    final IntCounterMap sizeIndex;
    final SnapshotComparison recorder;

    public AllocationInvCountMetric(SnapshotComparison comparison, MethodTimeCalculator calculator, IntCounterMap index) {
        super(calculator);
        this.recorder = comparison;
        this.sizeIndex = index;
    }

    // Index 0 is passed through; other indices are remapped, and unmapped ones yield zero.
    @Override
    public long valueAt(int row) {
        if (row != 0) {
            // For example, if the map gives 12 for row 5, valueAt(5) returns super.valueAt(12); if
            // it gives 0, the result is 0 and row 0's value is not read.
            row = this.sizeIndex.get(row);
            if (row == 0) {
                return 0L;
            }
        }

        return super.valueAt(row);
    }

    @Override
    public long valueFor(ProfileThread thread, int row) {
        if (thread == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public String getValue() {
        String title = "New Inv. Count";
        if (title == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return title;
        }
    }
}

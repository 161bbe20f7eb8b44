/*
 * Supplies a time column that looks each requested row up in an integer map before the inherited
 * lookup runs, so a row reports the time stored under its mapped index. The useSamples flag
 * chooses only the title, "New Samples" or "New Time (ms)", and does not change the values.
 * Per-thread values are not offered: valueFor rejects a null thread and otherwise throws
 * UnsupportedOperationException.
 */
package com.alvero.actions;

import com.alvero.util.collections.IntCounterMap;
import com.alvero.database.MethodTimeCalculator;
import com.alvero.database.MethodTimeColumn;
import com.alvero.snapshot.ProfileThread;

class AllocationSamplesMetric extends MethodTimeColumn {
    final IntCounterMap sizeIndex;
    final boolean useSamples;
    final SnapshotComparison recorder;

    public AllocationSamplesMetric(SnapshotComparison comparison, MethodTimeCalculator calculator, IntCounterMap index, boolean samples) {
        super(calculator);
        this.recorder = comparison;
        this.sizeIndex = index;
        this.useSamples = samples;
    }

    // Index 0 is passed through; other indices are remapped, and unmapped ones yield zero.
    @Override
    public long valueAt(int row) {
        if (row != 0) {
            // Row 0 is the only row read directly; for example, if row 7 maps to 3, valueAt(7)
            // returns super.valueAt(3).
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
        String title = this.useSamples ? "New Samples" : "New Time (ms)";
        if (title == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return title;
        }
    }
}

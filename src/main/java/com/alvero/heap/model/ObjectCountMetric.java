/*
 * A count metric named "Objects" whose per-frame and per-thread values come ready-made through the
 * constructor and are read by SnapshotMetric. createOwnColumn derives an own-value column from it.
 */
package com.alvero.heap.model;

import com.alvero.util.collections.IntMap;
import com.alvero.snapshot.OwnValueMetric;
import com.alvero.util.collections.IntLongMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ObjectCountMetric
        extends SnapshotMetric {

    public ObjectCountMetric(HeapSnapshot snapshot, long[] values, @Nullable IntMap<IntLongMap> valuesByClass) {
        super(snapshot, values, valuesByClass);
    }

    @NotNull
    @Override
    public String getValue() {
        return "Objects";
    }

    @NotNull
    @Override
    public final String getDescription() {
        return "Number of existing objects that were created in the selected method call and its subcalls";
    }

    @Override
    public final boolean isCounting() {
        return true;
    }

    public final OwnValueMetric createOwnColumn() {
        // The own column reads this metric's values through OwnValueMetric. Its label is built
        // from getValue(), giving "Objects (Own)".
        return new OwnValueMetric(snapshot.getSnapshotInfo(), this, getValue() + " (Own)", "Number of existing objects that were created directly in the selected method. Objects created in subcalls are not included.");
    }
}

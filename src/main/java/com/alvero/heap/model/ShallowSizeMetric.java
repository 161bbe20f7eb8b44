/*
 * A size metric named "Size" whose per-frame byte values come ready-made through the constructor.
 * valueAt reads the array, and valueFor reads an optional map from thread id to per-frame values.
 * The snapshot is kept only to build the own-value column.
 */
package com.alvero.heap.model;

import com.alvero.util.collections.IntMap;
import com.alvero.snapshot.AsIsMetric;
import com.alvero.snapshot.OwnValueMetric;
import com.alvero.snapshot.ProfileThread;
import com.alvero.util.collections.IntLongMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ShallowSizeMetric
        extends AsIsMetric {
    
    @NotNull
    private final HeapSnapshot snapshot;

    @NotNull
    private final long[] sizes;

    /**
     * Null when the metric was built without a class tree.
     */
    @Nullable
    private final IntMap<IntLongMap> sizesByClass;

    public ShallowSizeMetric(@NotNull HeapSnapshot snapshot, @NotNull long[] sizes, @Nullable IntMap<IntLongMap> sizesByClass) {
        this.snapshot = snapshot;
        this.sizes = sizes;
        this.sizesByClass = sizesByClass;
    }

    @NotNull
    @Override
    public String getValue() {
        return "Size";
    }

    @Override
    public long valueAt(int position) {
        // position is a frame index and must lie within sizes.
        return sizes[position];
    }

    @Override
    public long valueFor(ProfileThread pt, int position) {
        // Without per-thread values, any per-thread query throws instead of returning 0.
        if (sizesByClass == null)
            throw new UnsupportedOperationException();
        IntLongMap localSizes = sizesByClass.get(pt.id);
        // A thread with no map reads as 0 for every frame.
        return localSizes == null ? 0 : localSizes.get(position);
    }

    @NotNull
    @Override
    public final String getDescription() {
        return "Shallow size of existing objects that were created in the selected method call and its subcalls (in bytes)";
    }

    @Override
    public final boolean isCounting() {
        return true;
    }

    public final OwnValueMetric createOwnColumn() {
        // The own column's label is built from getValue(), giving "Size (Own)".
        return new OwnValueMetric(snapshot.getSnapshotInfo(), this, getValue() + " (Own)", "Shallow size of existing objects that were created directly in the selected method (bytes). Objects created in subcalls are not included.");
    }
}

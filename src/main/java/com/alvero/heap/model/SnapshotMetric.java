/*
 * Base metric over a per-frame value array and an optional per-thread map. Both come from the
 * subclass constructor and are only read afterwards.
 */
package com.alvero.heap.model;

import com.alvero.util.collections.IntMap;
import com.alvero.snapshot.AsIsMetric;
import com.alvero.snapshot.ProfileThread;
import com.alvero.util.collections.IntLongMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SnapshotMetric extends AsIsMetric {

    @NotNull
    protected final HeapSnapshot snapshot;

    private final long[] values;



    /**
     * Maps a ProfileThread id to that thread's per-frame values. Null disables valueFor.
     */
    private final IntMap<IntLongMap> valuesByClass;

    public SnapshotMetric(@NotNull HeapSnapshot snapshot, @NotNull long[] values, @Nullable IntMap<IntLongMap> valuesByClass) {
        this.snapshot = snapshot;
        this.values = values;
        this.valuesByClass = valuesByClass;
    }

    @Override
    public final long valueAt(int frame) {
        return values[frame];
    }

    @Override
    public final long valueFor(ProfileThread pt, int frame) {
        // With no per-thread values this throws instead of returning 0.
        if (valuesByClass == null)
            throw new UnsupportedOperationException();
        IntLongMap values = valuesByClass.get(pt.id);
        // A thread with no map reads as 0 for every frame.
        return values == null ? 0 : values.get(frame);
    }
}

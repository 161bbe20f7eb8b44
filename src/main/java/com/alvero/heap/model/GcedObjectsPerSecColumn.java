/*
 * Rate column over a GcedObjectsColumn. Values and per-thread values are delegated unchanged, and
 * the recording duration in seconds, read once at construction, is reported as the unit weight.
 * ColumnSet creates it only when the recorded seconds are positive.
 */
package com.alvero.heap.model;

import com.alvero.snapshot.AsIsMetric;
import com.alvero.snapshot.ProfileThread;

public final class GcedObjectsPerSecColumn extends AsIsMetric {
    public static final String NAME = "GCed Objects / sec";

    private final GcedObjectsColumn gcedObjects;
    /**
     * Fixed at construction and at least 1: 0 recorded seconds gives 1, and 120 gives 120.
     */
    private final long duration;

    public GcedObjectsPerSecColumn(GcedObjectsColumn gcedObjects) {
        super();
        if (gcedObjects == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        this.gcedObjects = gcedObjects;
        duration = Math.max(1L, this.gcedObjects.snapshot.getSnapshotInfo().getAllocationRecordingSeconds());
    }

    @Override
    public String getValue() {
        String result = NAME;
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    @Override
    public long getUnitWeight() {
        return duration;
    }

    @Override
    public final long valueAt(int nodeIndex) {
        // Returns the raw count, undivided; 600 objects over a 120-second session yield 600 here,
        // with a weight of 120.
        return gcedObjects.valueAt(nodeIndex);
    }

    @Override
    public final long valueFor(ProfileThread thread, int nodeIndex) {
        // Unlike AllocationRateColumn, this column supports per-thread values by delegating them.
        return gcedObjects.valueFor(thread, nodeIndex);
    }

    public static String getLongDescription() {
        return "Average number of objects created per second during this allocation recording session\n" +
            "(i.e. the number of objects divided by the session duration) which:\n" +
            "• Were actually collected by garbage collector...\n" +
            "• ...OR are weakly/softly reachable, unreachable, or pending finalization";
    }

    @Override
    public String getDescription() {
        String result = getLongDescription();
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    @Override
    public boolean isCounting() {
        return true;
    }
}

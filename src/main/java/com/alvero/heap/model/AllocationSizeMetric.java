/*
 * Exposes a growable list of recorded allocation sizes as a counting metric. Callers append to the
 * public sizes list and read values back by index; per-thread lookups are not supported.
 */
package com.alvero.heap.model;

import com.alvero.util.collections.LongList;
import com.alvero.snapshot.AsIsMetric;
import com.alvero.snapshot.ProfileThread;

public final class AllocationSizeMetric extends AsIsMetric {
    public AllocationSizeMetric(final boolean live) {
        this.live = live;
        this.sizes = new LongList();
    }

    private final boolean live;

    public final LongList sizes;

    @Override
    public long valueAt(final int i) {
        // An index past the end of sizes reads as 0 rather than throwing. For example, with 3
        // stored sizes, valueAt(5) returns 0.
        return i < sizes.size() ? sizes.get(i) : 0;
    }

    @Override
    public long valueFor(final ProfileThread profileThread, final int i) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getValue() {
        return "Size";
    }

    @Override
    public final boolean isCounting() {
        return true;
    }

    @Override
    public final String getDescription() {
        // The description text depends only on the live flag given at construction.
        return live ?
                "Size of collected objects for which allocations were recorded"
                : "Size of objects - live or collected - for which allocations were recorded";
    }
}

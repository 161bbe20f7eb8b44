/*
 * A single static scan over a SnapshotDatabase's telemetry blocks, from getStart up to but not
 * including getEnd; the class cannot be instantiated.
 */
package com.alvero.ui.telemetry;

import com.alvero.snapshot.CallNode;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;

/**
 * Whether a snapshot's telemetry holds thread stacks: some block, with stack telemetry enabled,
 * lists a thread state that has a stack.
 */
public final class StackTelemetrySupport {
    private StackTelemetrySupport() {
    }

    public static boolean hasStacks(final SnapshotDatabase database) {
        for (int i = database.telemetry.getStart(), end = database.telemetry.getEnd(); i < end; i++) {
            final SampleBlock block = database.telemetry.get(i);
            if (block == null || !block.enabled) {
                continue;
            }
            for (final CallNode node : block.nodes) {
                // The first positive parentId in an enabled block answers true; an empty range, or
                // one with only null or disabled blocks, gives false.
                if (node.parentId > 0) {
                    return true;
                }
            }
        }
        return false;
    }
}

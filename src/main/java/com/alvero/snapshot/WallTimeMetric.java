/*
 * Probe metric over an event table whose value for each event index is that event's duration as
 * reported by the table owner. It is a group probe with a fixed name and a description of wall
 * time.
 */
package com.alvero.snapshot;

import org.jetbrains.annotations.NotNull;

public final class WallTimeMetric extends TimedProbe {
    public WallTimeMetric(EventTable eventTable) {
        super(eventTable, -1, "__wall_time_ns");
    }

    @NotNull
    @Override
    public String getName() {
        String name = "Time (ms)";
        if (name == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return name;
        }
    }

    @Override
    public String getDescription() {
        return "Own wall time:\nthe time span between two points:\n\u2022 event start time\n\u2022 event end time";
    }

    @Override
    public boolean isGroup() {
        return true;
    }

    @Override
    public long getValue(int index) {
        return owner.getDuration(index);
    }
}

/*
 * Reads one memory pool's description from the snapshot properties at construction and keeps it in
 * fields that answer every PoolInfo query. A missing name or type aborts construction with
 * PoolException, while missing or unreadable sizes become -1. The used and committed sizes are not
 * kept here; only the ids for looking them up in the telemetry are.
 */
package com.alvero.snapshot;

import com.alvero.ProfilerConfig;
import com.alvero.api.TelemetryRecord;

/**
 * Memory pool number index as the agent describes it in the snapshot properties: its name
 * ("mem.pool.name.N"), its type, "HEAP" or "NON_HEAP" ("mem.pool.type.N"), and its initial and
 * maximum sizes ("telec.mem.pool.init.N", "telec.mem.pool.max.N", -1 when unknown). Its used and
 * committed sizes are telemetry values under the keys "tele.mem.pool.used.N" and
 * "tele.mem.pool.committed.N"; getCount and getLevel give their telemetry value ids, which are the
 * negated string ids of those keys.
 */
final class MemoryPoolInfo implements PoolInfo {
    private final String name;
    private final boolean heap;
    private final int usedId;
    private final int committedId;
    private final long init;
    private final long max;

    MemoryPoolInfo(SnapshotDatabase db, int index) throws PoolException {
        name = db.getStringProperty(ProfilerConfig.MEM_POOL_NAME_PREFIX + index);
        if (name == null) {
            throw new PoolException("memory pool " + index + " has no name");
        }
        String type = db.getStringProperty(ProfilerConfig.MEM_POOL_TYPE_PREFIX + index);
        if (type == null) {
            throw new PoolException("memory pool " + name + " has no type");
        }
        // Only the exact text "HEAP" counts as heap; "NON_HEAP" and every other type give a
        // non-heap pool.
        heap = type.equals("HEAP");
        // Negating the string id gives the telemetry value id, as the class comment describes:
        // string id 42 gives a used id of -42.
        usedId = -db.getOrAddStringId(TelemetryRecord.KEY_MEM_POOL_USED_PREFIX + index, false);
        committedId = -db.getOrAddStringId(TelemetryRecord.KEY_MEM_POOL_COMMITTED_PREFIX + index, false);
        init = parseLong(db.getStringProperty(ProfilerConfig.TELEC_MEM_POOL_INIT_PREFIX + index));
        max = parseLong(db.getStringProperty(ProfilerConfig.TELEC_MEM_POOL_MAX_PREFIX + index));
    }

    private static long parseLong(String value) {
        try {
            // Null and unparsable text both give -1: "abc" gives -1, "1048576" gives 1048576.
            return value == null ? -1 : Long.parseLong(value);
        }
        catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public boolean isAggregate() {
        return false;
    }

    @Override
    public boolean isHeap() {
        return heap;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getCount() {
        return usedId;
    }

    @Override
    public int getLevel() {
        return committedId;
    }

    @Override
    public long getCapacityLimit() {
        // -1 when the agent gave no usable maximum.
        return max;
    }

    /** The limit that the memory views show, as the aggregates' getSize. */
    @Override
    public long getSize() {
        return max;
    }

    @Override
    public String toString() {
        return name;
    }
}

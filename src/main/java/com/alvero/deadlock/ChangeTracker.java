/*
 * Keeps two values between calls, the last telemetry stamp and the last buffer start, and compares
 * them on each call to choose between an incremental iterator and a full one.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.BlockIterator;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.Result;

/**
 * Tells a view which telemetry blocks came in since its last look. The first call, and any call
 * after the oldest blocks were dropped from the ring buffer, asks for a full rebuild through the
 * result and walks every block.
 */
public final class ChangeTracker {
    private final SnapshotDatabase database;
    /**
     * -1 marks that no call has happened yet, which forces the first call to be full.
     */
    private int lastStamp = -1;
    private int lastStart = -1;

    public ChangeTracker(final SnapshotDatabase database) {
        this.database = database;
    }

    public BlockIterator getChanges(final Result result) {
        final int stamp = database.getModificationStamp(SnapshotDatabase.T_TELEMETRY);
        final int start = database.telemetry.getStart();
        // Example: after a call at stamp 5 with start 0, a later call with start still 0 gets the
        // rows since stamp 5; if start has moved to 3, older rows were dropped and the walk
        // restarts from the beginning.
        final boolean full = lastStamp < 0 || start != lastStart;
        result.set(full);
        // Integer.MIN_VALUE is below every stamp, so the full iterator covers every block still
        // held.
        final BlockIterator iterator = full ? database.getRowIterator(Integer.MIN_VALUE) : database.getRowIterator(lastStamp);
        lastStamp = stamp;
        lastStart = start;
        return iterator;
    }
}

/*
 * Hooks for HprofSnapshotLoader that create a StatisticsPassLoader with a fresh
 * CompressedRefDetector. Apart from the reader they create, they answer like SerialHooks.
 */
package com.alvero.heap.writer;

import com.alvero.heap.model.HeapSnapshot2;
import com.alvero.util.PortHolder;

/**
 * The statistics-only load (yk.snapshot.stats_only): pass 2 measures the heap records through
 * StatisticsPassLoader and records nothing.
 */
final class ParallelHooks implements HprofRecordHandler {
    private final HprofSnapshotLoader loader;

    ParallelHooks(HprofSnapshotLoader loader) {
        this.loader = loader;
    }

    @Override
    public RecordVisitor newRecordReader(SnapshotFileReader stream, HeapSnapshot2 heap, OidIndex oids, int[] off,
                                         Runnable token, boolean rm, boolean hasIndex) {
        // The rm flag is not passed on, and every call creates its own CompressedRefDetector.
        return new StatisticsPassLoader(new CompressedRefDetector(loader), stream, heap, oids, off, token, hasIndex);
    }

    @Override
    public boolean handleResult(boolean success, PortHolder out) {
        // Uses the same progress split as SerialHooks: 40 on success, 10 on failure.
        out.set(success ? 40 : 10);
        // Returns true for a plain HPROF file or when the pass failed.
        return loader.vanilla || !success;
    }

    @Override
    public void finish() {
    }
}

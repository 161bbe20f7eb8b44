/*
 * The default hooks for HprofSnapshotLoader: they create a ParallelPassLoader for the heap records
 * and report pass progress, and finish does nothing.
 */
package com.alvero.heap.writer;

import com.alvero.heap.model.HeapSnapshot2;
import com.alvero.util.PortHolder;

/**
 * The normal load: pass 1 collects the object ids of a plain HPROF file (the profiler's own files
 * give their count in the header), and pass 2 records every object through ParallelPassLoader.
 */
final class SerialHooks implements HprofRecordHandler {
    private final HprofSnapshotLoader loader;

    SerialHooks(HprofSnapshotLoader loader) {
        this.loader = loader;
    }

    @Override
    public RecordVisitor newRecordReader(SnapshotFileReader stream, HeapSnapshot2 heap, OidIndex oids, int[] off,
                                         Runnable token, boolean rm, boolean hasIndex) {
        // Passes every argument through, including rm, which ParallelHooks drops.
        return new ParallelPassLoader(stream, heap, oids, off, token, rm, hasIndex);
    }

    /**
     * Pass 1 takes the first 40% of the progress when the heap is read, 10% otherwise.
     */
    @Override
    public boolean handleResult(boolean success, PortHolder out) {
        out.set(success ? 40 : 10);
        // Returns true when the file is plain HPROF or the pass failed, and false only for a
        // successful pass over the profiler's own format.
        return loader.vanilla || !success;
    }

    @Override
    public void finish() {
    }
}

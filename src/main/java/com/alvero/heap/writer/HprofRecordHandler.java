/*
 * Contract for a record handler: it creates the RecordVisitor for a stream, reports the result
 * through handleResult, and is closed by finish. onStart and shouldSkipTag are optional hooks.
 */
package com.alvero.heap.writer;

import com.alvero.heap.model.HeapSnapshot2;
import com.alvero.util.PortHolder;

interface HprofRecordHandler {
    RecordVisitor newRecordReader(SnapshotFileReader stream, HeapSnapshot2 heap, OidIndex oids, int[] off, Runnable token, boolean rm, boolean hasIndex);

    boolean handleResult(boolean success, PortHolder out);

    default void onStart() {
    }

    default boolean shouldSkipTag(int tag) {
        return false;
    }

    void finish();
}

package com.alvero.heap.writer;

import com.alvero.util.collections.LongIntMap;
import com.alvero.heap.model.HeapSnapshot2;

/**
 * Bundles the inputs shared by every markRefs call of one pass: the snapshot being built, the id
 * index, a completion callback, the work queues and the map handed to vanillaTrace as cancelToken.
 * Every argument except layout is null-checked. Each instance gets its own HeapRecordHeader, built
 * for the layout's vanilla flag.
 */
class PassState {
    final HeapSnapshot2 query;
    final OidIndex oidIndex;
    final HeapRecordHeader visited;
    final Runnable onDone;
    final WorkQueues queues;
    final LongIntMap cancelToken;
    final HprofSnapshotLoader layout;

    public PassState(HprofSnapshotLoader layout, HeapSnapshot2 info, OidIndex oidIndex, Runnable onDone,
            WorkQueues queues, LongIntMap cancelToken) {
        if (info == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if (oidIndex == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");
        if (onDone == null)
            throw new IllegalArgumentException("Parameter 3 must not be null");
        if (queues == null)
            throw new IllegalArgumentException("Parameter 4 must not be null");
        if (cancelToken == null)
            throw new IllegalArgumentException("Parameter 5 must not be null");
        this.layout = layout;
        query = info;
        this.oidIndex = oidIndex;
        // Each pass gets its own header object, built with the same vanilla flag as the first
        // scan's header.
        visited = new HeapRecordHeader(layout.vanilla);
        this.onDone = onDone;
        this.queues = queues;
        this.cancelToken = cancelToken;
    }
}

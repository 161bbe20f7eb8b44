/*
 * Marker pool whose markers are SnapshotObject sets bound to the owning heap snapshot and the
 * inherited identifier. createMarker delegates to createSet, and fitsCapacity accepts every
 * capacity, so the pool never rejects a size.
 */
package com.alvero.heap.model;

import com.alvero.snapshot.BitSetMarker;
import com.alvero.snapshot.MarkerPool;
import com.alvero.snapshot.SnapshotDatabase;

class TrackingLoaderSet extends MarkerPool {
    final HeapSnapshot owner;

    public TrackingLoaderSet(HeapSnapshot owner, SnapshotDatabase database) {
        super(database);
        this.owner = owner;
    }

    protected SnapshotObject createSet() {
        SnapshotObject result = new SnapshotObject(identifier, owner);
        if (result == null) throw new IllegalStateException("Method must not return null");

        return result;
    }

    @Override
    protected boolean fitsCapacity(int capacity) {
        return true;
    }

    @Override
    protected BitSetMarker createMarker() {
        BitSetMarker result = createSet();
        if (result == null) throw new IllegalStateException("Method must not return null");

        return result;
    }
}

/*
 * Adds row-level mark and test calls to a bit-set marker, and ties each set to the pool that
 * issued it through the marker's identifier, which resolveIn compares with a database's marker
 * pool.
 */
package com.alvero.snapshot;

/**
 * A set of call tree frames (or event rows) of one snapshot, handed out by the snapshot's marker
 * pool. Index 0 is never marked.
 */
public class EventRef extends BitSetMarker {
    public EventRef(String identifier, int capacity) {
        super(identifier, capacity);
    }

    public final void mark(int row) {
        setNonZero(row);
    }

    public final boolean isMarked(int row) {
        return isSet(row);
    }

    /**
     * A copy of this set from db's marker pool, or null when the set was handed out by another
     * snapshot's pool.
     */
    public final EventRef resolveIn(SnapshotDatabase db) {
        // The identifier test comes first, so a set from another snapshot's pool never reaches
        // db.getMarker.
        return getIdentifier().equals(db.markerPool.identifier) ? db.getMarker(this) : null;
    }

    /**
     * True when ref is given and marks row.
     */
    public static boolean matchesRow(EventRef ref, int row) {
        return ref != null && ref.isSet(row);
    }
}

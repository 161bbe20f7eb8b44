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
        set(row);
    }

    public final boolean isMarked(int row) {
        return isSet(row);
    }

    /**
     * True when ref is given and marks row.
     */
    public static boolean matchesRow(EventRef ref, int row) {
        return ref != null && ref.isSet(row);
    }
}

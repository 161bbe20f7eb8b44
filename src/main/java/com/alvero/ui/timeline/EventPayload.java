/*
 * Wraps one timeline cell together with its snapshot database so the cell can travel on a
 * TimePoint placed at the cell's start time. The wrapper is stored under the POOL key, and
 * isInRange reports whether the cell's index is still present in the database's main index map.
 */
package com.alvero.ui.timeline;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.obfuscator.timeline.TimePoint;
import com.alvero.obfuscator.timeline.TypeKey;

public final class EventPayload {

    public static TimePoint create(final SnapshotDatabase db, final Cell event) {
        if (db == null) throw new IllegalArgumentException(
                "Parameter 1 must not be null");
        if (event == null) throw new IllegalArgumentException(
                "Parameter 2 must not be null");

        final TimePoint result = new TimePoint(event.getStartMs());
        result.put(POOL, new EventPayload(db, event));
        return result;
    }

    private final SnapshotDatabase database;
    public final Cell cell;

    private EventPayload(final SnapshotDatabase db, final Cell event) {
        if (db == null) throw new IllegalArgumentException(
                "Parameter 1 must not be null");
        if (event == null) throw new IllegalArgumentException(
                "Parameter 2 must not be null");

        database = db;
        this.cell = event;
    }

    public boolean isInRange() {
        return database.mainIndexMap.containsKey(cell.index);
    }

    /**
     * create stores each payload under this key, and readers fetch it from the TimePoint with the
     * same key.
     */
    public static final TypeKey<EventPayload> POOL = new TypeKey<EventPayload>();

    @Override
    public String toString() {
        return "EventPayload@" + hashCode() + "{event=" + cell + '}';
    }
}

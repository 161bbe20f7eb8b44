/*
 * Pairs a map object id with its statistics, so the bounded top list can rank the entry and the
 * grouping step can recover the id.
 */
package com.alvero.inspections;

final class ChunkStatsEntry {
    public final int objectId;
    public final ChunkStats stats;

    public ChunkStatsEntry(final int objectId, final ChunkStats stats) {
        if (stats == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.objectId = objectId;
        this.stats = stats;
    }
}

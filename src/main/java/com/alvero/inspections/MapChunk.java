/*
 * Chunk row holding the ids of hash maps that share a dominator, with zero as its range value.
 */
package com.alvero.inspections;

import com.alvero.deobfuscator.ClassName;
import com.alvero.deadlock.Formats;

final class MapChunk extends ChunkEntry {
    /**
     * The same array as the range, kept so the inspection can look up each map's statistics.
     */
    final int[] chunkIds;

    public MapChunk(final ClassName entrySource, final int[] chunkIds) {
        super(serialize(entrySource), chunkIds, 0L, entrySource);
        if (entrySource == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.chunkIds = chunkIds;
    }

    @Override
    protected String describeRange(final int maxValue, final int count) {
        // Shows the count with the unit map.
        return Formats.formatCountWithUnit(count, "map");
    }
}

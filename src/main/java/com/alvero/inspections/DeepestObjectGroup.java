package com.alvero.inspections;

import com.alvero.deobfuscator.ClassName;
import com.alvero.deadlock.Formats;

/**
 * Chunk for one group of deepest objects, all at the same distance.
 */
final class DeepestObjectGroup extends ChunkEntry {

    /**
     * @param source    a {@link ClassName} object.
     * @param objectIds the grouped object ids.
     * @param distance  a long.
     */
    public DeepestObjectGroup(ClassName source, int[] objectIds, long distance) {
        super(serialize(source), objectIds, distance, source);
        if (source == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String describeRange(int start, int count) {
        // Only count is used; start does not affect the label.
        return Formats.formatCountWithUnit(count, "object");
    }

}

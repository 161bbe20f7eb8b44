package com.alvero.inspections;

import com.alvero.deobfuscator.ClassName;
import com.alvero.deadlock.Formats;

/**
 * Chunk for buffers of one class. Distance is fixed at 0; the summed native bytes in
 * nativeMemory drive sorting and the bar.
 */
final class DirectBufferGroup extends ChunkEntry {

    final long nativeMemory;

    /**
     * @param source       a {@link ClassName} object.
     * @param objectIds    the grouped buffer ids.
     * @param nativeMemory a long.
     */
    public DirectBufferGroup(ClassName source, int[] objectIds, long nativeMemory) {
        super(serialize(source),

                objectIds, 0L, source);
        if (source == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.nativeMemory = nativeMemory;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String describeRange(int start, int count) {
        // Labels ranges in buffer units; start is ignored.
        return Formats.formatCountWithUnit(count, "buffer");
    }
}

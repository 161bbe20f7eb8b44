/*
 * Chunk node for a group of objects of one class, labelled with the serialized class name and
 * carrying their total size; ranges are described as object counts.
 */
package com.alvero.inspections;

import com.alvero.deobfuscator.ClassName;
import com.alvero.deadlock.Formats;

final class ObjectNode extends ChunkEntry {

    public ObjectNode(ClassName clazz, final int[] objects, final long totalSize) {
        super(ChunkEntry.serialize(clazz), objects, totalSize, clazz);
    }

    @Override
    protected String describeRange(final int start, final int size) {
        return Formats.formatCountWithUnit(size, "object");
    }
}

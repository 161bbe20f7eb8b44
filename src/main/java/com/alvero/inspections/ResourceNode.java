/*
 * Chunk node grouping unclosed resource instances of one class, labelled with the serialized class
 * name. It carries no total size and describes ranges as resource counts.
 */
package com.alvero.inspections;

import com.alvero.deobfuscator.ClassName;
import com.alvero.deadlock.Formats;

final class ResourceNode extends ChunkEntry {

    /**
     * @param cls
     *            not-null
     */
    public ResourceNode(final ClassName cls, int[] instances) {
        super(ChunkEntry.serialize(cls), instances, 0, cls);
        if (cls == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }

    @Override
    protected String describeRange(final int start, final int size) {
        return Formats.formatCountWithUnit(size, "resource");
    }
}

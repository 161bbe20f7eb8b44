/*
 * Chunk node for a group of array objects, labelled by the caller and tied to a class; each range
 * of it is described as a count of arrays.
 */
package com.alvero.inspections;

import com.alvero.deobfuscator.ClassName;
import com.alvero.ui.RichTextBuilder;
import com.alvero.deadlock.Formats;

final class ArrayNode extends ChunkEntry {
    final long wastedBytes;

    /**
     * @param cls
     *            Must not be null
     */
    public ArrayNode(final RichTextBuilder label, final int[] objects, final long wastedBytes, final ClassName cls) {
        // The size given to the chunk is 0, and the wasted-byte figure is kept separately in
        // wastedBytes instead.
        super(label, objects, 0, cls);
        if (cls == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        this.wastedBytes = wastedBytes;
    }

    @Override
    protected String describeRange(final int start, final int size) {
        return Formats.formatCountWithUnit(size, "array");
    }
}

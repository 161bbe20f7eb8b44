/*
 * Holds one row group of the non-serializable inspection: the objects found for one dominator key,
 * with a header naming the class and range labels that count objects. SerializableReferenceGrouper
 * creates these only for non-empty results.
 */
package com.alvero.inspections;

import com.alvero.deobfuscator.ClassName;
import com.alvero.heap.model.ReferenceFilter;
import com.alvero.ui.RichTextBuilder;
import com.alvero.ui.Spacing;
import com.alvero.deadlock.Formats;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings("WeakerAccess")
public final class NonSerializableGroup extends ChunkEntry {
    public final int index;
    @NotNull
    public final ReferenceFilter filter;

    /**
     * index holds the dominator key the grouper grouped by, and filter is the reference filter
     * used while collecting; the superclass always receives offset 0.
     */
    public NonSerializableGroup(ClassName node, int[] references, int index, @NotNull ReferenceFilter filter) {
        super(createHeader(node.getName()), references, 0, node);
        this.index = index;
        this.filter = filter;
    }

    @Override
    protected String describeRange(int pivot, int count) {
        // The label depends only on count, with "object" as the unit; pivot is ignored.
        return Formats.formatCountWithUnit(count, "object");
    }

    /**
     * The fixed text comes first, then a small spacing, then writeHeader adds the class name.
     */
    private static RichTextBuilder createHeader(String name) {
        RichTextBuilder header = new RichTextBuilder();
        header.append("Non-serializable objects inside instances of");
        header.addSpacing(Spacing.small);
        writeHeader(header, name);
        return header;
    }
}

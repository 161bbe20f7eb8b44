/*
 * A row of object ids labelled with a class name, shown in chunk tables. The range spans the whole
 * id array, and getSize reports the range's count. serialize and writeHeader build the label as a
 * class icon, small spacing and the name.
 */
package com.alvero.inspections;

import com.alvero.deobfuscator.ClassName;
import com.alvero.ui.Icons;
import com.alvero.ui.RichTextBuilder;
import com.alvero.ui.Spacing;
import com.alvero.explorer.outgoing.ObjectRange;

import java.util.ArrayList;
import java.util.List;

public class ChunkEntry extends ObjectRange {
    /**
     * Shared zero-length array of entries.
     */
    public static final ChunkEntry[] EMPTY_CHUNKS;
    private final ClassName source;

    public ChunkEntry(final RichTextBuilder builder, final int[] array, final long value, final ClassName source) {
        // Covers indices 0 to array.length, so every id in the array belongs to the entry.
        super(builder, array, 0, array.length, value);
        this.source = source;
    }

    protected static void writeHeader(final RichTextBuilder richTextBuilder, final String s) {
        richTextBuilder.appendIcon(Icons.classType);
        richTextBuilder.appendSpacing(Spacing.small);
        richTextBuilder.appendText(s);
    }

    protected static RichTextBuilder serialize(final ClassName entrySource) {
        if (entrySource == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final RichTextBuilder richTextBuilder = new RichTextBuilder();
        writeHeader(richTextBuilder, entrySource.getName());
        if (richTextBuilder == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return richTextBuilder;
    }

    public int getSize() {
        // AbstractChunkInspection.countFor sums these values to give an inspection's count.
        return this.getCount();
    }

    public ClassName getSource() {
        return this.source;
    }

    public static ChunkEntry[] toArray(final List<? extends ChunkEntry> list) {
        if (list == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Copies the list in order, and an empty list gives a zero-length array.
        final ChunkEntry[] entries = list.toArray(new ChunkEntry[0]);
        if (entries == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return entries;
    }

    static {
        EMPTY_CHUNKS = new ChunkEntry[0];
    }
}

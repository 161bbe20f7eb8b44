/*
 * Drives a value bar from the size of a ChunkEntry row.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;

class ChunkSizeSink extends ValueBar {
    final DuplicateStringsRunner chunkSource;

    public ChunkSizeSink(final DuplicateStringsRunner chunkSource) {
        this.chunkSource = chunkSource;
    }

    protected void consumeSize(final Columns row) {
        if (row == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if ((row instanceof ChunkEntry)) {
            final long l = ((ChunkEntry) row).getSize();
            // Zero sizes are skipped, so the bar keeps its previous value, and rows of other types
            // are ignored the same way.
            if (l > 0L) {
                setValue(l);
            }
        }
    }

    @Override
    protected void update(final Object o) {
        if (o == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        consumeSize((Columns) o);
    }
}

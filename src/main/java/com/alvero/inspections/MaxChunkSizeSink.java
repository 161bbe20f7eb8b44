/*
 * Draws the maximum-chunk-size bar of a row from the owning inspection's statistics.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.IndexPair;
import com.alvero.ui.ValueBar;

class MaxChunkSizeSink extends ValueBar {
    final ChunkTableModel owner;

    public MaxChunkSizeSink(final ChunkTableModel owner) {
        this.owner = owner;
    }

    protected void consumeMaxChunk(final Columns row) {
        if (row == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if ((row instanceof MapChunk)) {
            this.setValue(this.owner.owner.maxChunkSizeOf((MapChunk) row));
        } else if ((row instanceof IndexPair) && ((IndexPair) row).getTarget() == -1) {
            this.setValue(this.owner.owner.maxChunkSize(((IndexPair) row).getSource()));
        }
    }

    @Override
    protected void update(final Object o) {
        if (o == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        consumeMaxChunk((Columns) o);
    }
}

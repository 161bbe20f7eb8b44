/*
 * Draws a value bar from the number of maps in a MapChunk row, and other rows leave the bar
 * unchanged.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;

class MapCountSink extends ValueBar {
    final ChunkTableModel owner;

    public MapCountSink(final ChunkTableModel owner) {
        this.owner = owner;
    }

    protected void consumeCount(final Columns row) {
        if (row == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if ((row instanceof MapChunk)) {
            // The range covers every id in the chunk, so its count is the number of maps grouped
            // under that dominator.
            this.setValue(((MapChunk) row).getCount());
        }
    }

    @Override
    protected void update(final Object o) {
        if (o == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        consumeCount((Columns) o);
    }
}

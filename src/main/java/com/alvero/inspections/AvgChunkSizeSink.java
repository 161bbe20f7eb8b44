/*
 * Fills the average-chunk-size bar of a table row from the statistics held by the owning
 * inspection.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.IndexPair;
import com.alvero.ui.ValueBar;
import com.alvero.util.Assertions;

final class AvgChunkSizeSink extends ValueBar {
    final ChunkTableModel owner;

    AvgChunkSizeSink(final ChunkTableModel owner) {
        this.owner = owner;
    }

    protected void consumeAverage(final Columns row) {
        if (row == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final double value;
        if ((row instanceof MapChunk)) {
            value = this.owner.owner.averageChunkSizeOf((MapChunk) row);
        } else if ((row instanceof IndexPair) && ((IndexPair) row).getTarget() == -1) {
            value = this.owner.owner.averageChunkSize(((IndexPair) row).getSource());
        } else {
            return;
        }
        // The cast truncates, so an average of 2.75 gives a bar value of 2 while the title keeps
        // the fraction.
        this.setValue((long) value);
        this.setTitle("." + Assertions.formatFraction(value));
    }

    @Override
    protected void update(final Object o) {
        if (o == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        consumeAverage((Columns) o);
    }
}

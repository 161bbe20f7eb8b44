/*
 * Two-level result table for the direct-buffers inspection. Group rows are DirectBufferGroup
 * chunks, and the rows beneath them arrive as IndexPair nodes. Each of the three columns pairs a
 * comparator with a renderer or value bar. Only the native memory column also ranks the inner
 * rows, which it does by recomputing each buffer's bytes from the heap.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.IndexPair;
import com.alvero.explorer.outgoing.ObjectComparator;
import com.alvero.explorer.outgoing.OutgoingRefsRenderer;
import com.alvero.export.ExportName;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.util.Assertions;
import java.util.ArrayList;

final class DirectBuffersView extends ChunkTableEditor {

    final DirectBuffersInspection owner;

    /**
     * @param owner a {@link DirectBuffersInspection} object.
     * @param heap  a {@link HeapSnapshot} object.
     */
    public DirectBuffersView(DirectBuffersInspection owner, HeapSnapshot heap) {
        super(heap, new ExportName("NIO direct buffers native memory usage inspection"), "Run inspection to see the results");
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final int getLevelCount() {
        return 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void addColumns(ArrayList<ColumnDefinition<Columns>> columns) {
        if (columns == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        columns.add(new ColumnDefinition("Direct Buffers", new ObjectComparator(heap), new OutgoingRefsRenderer(heap)));
        // Compares group counts. Any pair that is not two groups yields 0, so this column leaves
        // the inner buffer rows unranked.
        columns.add(new ColumnDefinition("Count", (first, second) -> {
            if ((first instanceof DirectBufferGroup) && (second instanceof DirectBufferGroup)) {
                return Assertions.compare(((DirectBufferGroup) first).getCount(),
                        ((DirectBufferGroup) second).getCount());
            }

            return 0;
        }, new BufferCountSelector(this), "Direct buffer count"));
        // Groups compare by the sum computed when chunks were built. Two IndexPair rows compare by
        // the bytes of the buffer in getSource, for example 4096 against 1024. A mixed pair yields
        // 0.
        columns.add(new ColumnDefinition("Native Memory", (first, second) -> {
            if ((first instanceof DirectBufferGroup) && (second instanceof DirectBufferGroup)) {
                return Assertions.compare(((DirectBufferGroup) first).nativeMemory,
                        ((DirectBufferGroup) second).nativeMemory);
            } else if ((first instanceof IndexPair) && (second instanceof IndexPair)) {
                IndexPair firstPair = (IndexPair) first;
                IndexPair secondPair = (IndexPair) second;
                int firstId = firstPair.getSource();
                int secondId = secondPair.getSource();
                // nativeBytes returns 0 for any object whose class annotations are not an
                // ArrayCapacityValue, so such rows sort as empty.
                return Assertions.compare(DirectBufferNodes.nativeBytes(heap, firstId),
                        DirectBufferNodes.nativeBytes(heap, secondId));
            } else {
                return 0;
            }
        }, new NativeMemorySelector(this), "Native memory used by the direct buffer (bytes)"));
    }
}

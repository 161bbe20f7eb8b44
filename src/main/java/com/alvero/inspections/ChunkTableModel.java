/*
 * Tree table for the hash map inspection, with a class-name column and three numeric columns. Each
 * numeric column sorts and draws from the owning HashMapDistributionInspection. MapChunk rows use
 * per-group figures, IndexPair rows use the figures for their source id, and rows of mixed types
 * compare as equal. The two chunk-size columns break ties on each other.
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

final class ChunkTableModel extends ChunkTableEditor {
    final HashMapDistributionInspection owner;

    public ChunkTableModel(
            final HashMapDistributionInspection owner,
            final HeapSnapshot heapSnapshot) {
        super(heapSnapshot, new ExportName("Hash map hash code distribution inspection"), "Run inspection to see the results");
        this.owner = owner;
    }

    @Override
    protected final int getLevelCount() {
        return 1;
    }

    /**
     * Orders groups by the mean of the per-map averages in each group.
     */
    private int compareAverage(final MapChunk mapChunk, final MapChunk otherChunk) {
        return Assertions.compareDoubles(this.owner.averageChunkSizeOf(mapChunk), this.owner.averageChunkSizeOf(otherChunk));
    }

    private int compareMaxSize(final MapChunk mapChunk, final MapChunk otherChunk) {
        return Assertions.compareInts(this.owner.maxChunkSizeOf(mapChunk), this.owner.maxChunkSizeOf(otherChunk));
    }

    @Override
    protected final void addColumns(final ArrayList<ColumnDefinition<Columns>> list) {
        if (list == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        list.add(new ColumnDefinition<>("Class Name", new ObjectComparator(this.heap), new OutgoingRefsRenderer(this.heap)));
        // Example: two groups with max size 4 and averages 2.5 and 3.0 tie on the max and are then
        // ordered by average, 2.5 first.
        list.add(new ColumnDefinition<>("Max. Chunk Size", (first, second) -> {
            if ((first instanceof MapChunk) && (second instanceof MapChunk)) {
                final int result = this.compareMaxSize((MapChunk) first, (MapChunk) second);
                return (result == 0) ? this.compareAverage((MapChunk) first, (MapChunk) second) : result;
            }
            if ((first instanceof IndexPair) && (second instanceof IndexPair)) {
                final int firstSource = ((IndexPair) first).getSource();
                final int secondSource = ((IndexPair) second).getSource();
                // Ids without statistics give -1 and so sort below any map that has them.
                return Assertions.compareInts(this.owner.maxChunkSize(firstSource), this.owner.maxChunkSize(secondSource));
            }
            return 0;
        }, new MaxChunkSizeSink(this), "Maximum number of map elements in a single chunk"));
        list.add(new ColumnDefinition<>("Avg. Chunk Size", (first, second) -> {
            if ((first instanceof MapChunk) && (second instanceof MapChunk)) {
                final int result = this.compareAverage((MapChunk) first, (MapChunk) second);
                // Ties on average fall back to the maximum chunk size.
                return (result == 0) ? this.compareMaxSize((MapChunk) first, (MapChunk) second) : result;
            }
            if ((first instanceof IndexPair) && (second instanceof IndexPair)) {
                final int firstSource = ((IndexPair) first).getSource();
                final int secondSource = ((IndexPair) second).getSource();
                return Assertions.compareDoubles(this.owner.averageChunkSize(firstSource), this.owner.averageChunkSize(secondSource));
            }
            return 0;
        }, new AvgChunkSizeSink(this), "Average number of map elements per chunk"));
        list.add(new ColumnDefinition<>("Maps", (first, second) -> {
            if ((first instanceof MapChunk) && (second instanceof MapChunk)) {
                // Compares the number of map ids in each group, and other row types are left
                // unordered.
                return Assertions.compareInts(((MapChunk) first).getCount(), ((MapChunk) second).getCount());
            }
            return 0;
        }, new MapCountSink(this), "Map count"));
    }
}

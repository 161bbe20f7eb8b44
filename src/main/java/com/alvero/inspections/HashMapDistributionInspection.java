/*
 * Inspection that reports hash maps whose elements are spread unevenly across chunks.
 * createOptions builds the three number options. collectChunks reads them to run
 * DistributionChunks and keeps its statistics map. The table columns and bars then query that map
 * through the four lookup methods. So createOptions must run before collectChunks, and
 * collectChunks must run before any lookup, because chunkStats is null until then.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntMap;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.NumberOption;
import com.alvero.n.inspection_view.OptionControl;
import com.alvero.util.Asserts;


public final class HashMapDistributionInspection extends AbstractChunkInspection {
    private static final String NAME = "Hash map hash code distribution";
    private static final String DESCRIPTION = "Hash map hash code distribution inspection";
    private NumberOption maxCountOption;
    private NumberOption minSizeOption;
    private NumberOption minMaxChunkOption;
    /**
     * Replaced on every collectChunks call, so lookups reflect the latest run.
     */
    private IntMap<ChunkStats> chunkStats;

    public HashMapDistributionInspection(final HeapSnapshot heapSnapshot, final SnapshotObject snapshotObject, final InspectionsPanel inspectionsPanel) {
        super("Hash map hash code distribution", heapSnapshot, snapshotObject, "hash-map", inspectionsPanel);
    }

    protected ChunkTableEditor createTableInspection() {
        return new ChunkTableModel(this, this.getSnapshot());
    }

    @Override
    protected ChunkProvider collectChunks(final SnapshotObject snapshotObject) {
        // The options supply the max count (default 100), the minimum size (default 15) and the
        // minimum max chunk size (default 2). Their checks keep the first two above zero, as
        // DistributionChunks requires.
        final DistributionChunks distributionChunks = new DistributionChunks(this.getSnapshot(), snapshotObject, this.maxCountOption.getIntValue(), this.minSizeOption.getIntValue(), this.minMaxChunkOption.getIntValue());
        this.chunkStats = distributionChunks.chunkStats;
        return distributionChunks;
    }

    @Override
    protected String getDescription() {
        if ("Find hash maps with non-uniformly distributed hash codes.\n\nTo achieve good hash map performance, hash codes of objects used as keys should be uniformly distributed. Otherwise, map access performance degrades due to hash collisions. The inspection finds maps with entries most unevenly distributed among chunks.\n\nPossible solution: consider better hashCode() implementation for objects used as keys, or use wrappers with properly implemented hashCode()." == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return "Find hash maps with non-uniformly distributed hash codes.\n\nTo achieve good hash map performance, hash codes of objects used as keys should be uniformly distributed. Otherwise, map access performance degrades due to hash collisions. The inspection finds maps with entries most unevenly distributed among chunks.\n\nPossible solution: consider better hashCode() implementation for objects used as keys, or use wrappers with properly implemented hashCode().";
    }

    @Override
    protected OptionControl[] createOptions() {
        maxCountOption = new MaxMapCountOption(this, "Show up to ", 100, " maps with biggest number of elements in one chunk", "max-object-count");
        minSizeOption = new MinSizeOption(this, "Skip maps with less than ", 15, " elements", "min-size");
        minMaxChunkOption = new MinMaxChunkSizeOption(this, "Skip maps with less than ", 2, " elements in any chunk", "min-max-chunk-size");
        return new OptionControl[]{maxCountOption, minSizeOption, minMaxChunkOption};
    }

    double averageChunkSize(final int id) {
        final ChunkStats stats = this.chunkStats.get(id);
        // -1 marks an id with no statistics, such as a row outside the latest result.
        return (stats != null) ? stats.average : -1.0;
    }

    int maxChunkSize(final int id) {
        final ChunkStats stats = this.chunkStats.get(id);
        return (stats != null) ? stats.maxSize : -1;
    }

    double averageChunkSizeOf(final MapChunk mapChunk) {
        // Every id in a MapChunk has statistics, because DistributionChunks stores each id it
        // groups, so get finds an entry here.
        final int[] chunkIds = mapChunk.chunkIds;
        if (chunkIds.length == 0) {
            Asserts.fail();
        }
        double sum = 0.0;
        for (final int id : chunkIds) {
            sum += this.chunkStats.get(id).average;
        }
        // This is the mean of the per-map averages, not weighted by map size: averages 2.0 and 4.0
        // give 3.0.
        return sum / chunkIds.length;
    }

    int maxChunkSizeOf(final MapChunk mapChunk) {
        final int[] chunkIds = mapChunk.chunkIds;
        if (chunkIds.length == 0) {
            Asserts.fail();
        }
        // Starts at 0, and every stored maximum is at least 0, so the result is the largest stored
        // maximum: 3 and 6 give 6.
        int max = 0;
        for (final int id : chunkIds) {
            max = Math.max(max, this.chunkStats.get(id).maxSize);
        }
        return max;
    }

    @Override
    protected ChunkTable createResultTable() {
        // Returns the hash-map-specific tree table.
        return this.createTableInspection();
    }
}

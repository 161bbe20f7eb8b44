/*
 * Immutable per-map result holding the mean and the largest of the counts gathered by
 * DistributionChunks.computeStats.
 */
package com.alvero.inspections;

final class ChunkStats {
    public final double average;
    public final int maxSize;

    public ChunkStats(final double average, final int maxSize) {
        this.average = average;
        this.maxSize = maxSize;
    }
}

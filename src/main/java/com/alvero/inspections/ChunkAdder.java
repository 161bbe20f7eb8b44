/*
 * Turns each dominator group built by DistributionChunks into a MapChunk and writes them into the
 * owner's chunks array in visit order.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntObjectVisitor;
import com.alvero.heap.model.HeapSnapshot;


class ChunkAdder implements IntObjectVisitor {
    /**
     * Next free slot. The array is sized to the group count, so one visit per group fills it
     * exactly.
     */
    int index;
    final HeapSnapshot heap;
    final DistributionChunks owner;

    ChunkAdder(final DistributionChunks owner, final HeapSnapshot heap) {
        this.owner = owner;
        this.heap = heap;
    }

    public boolean addChunk(final int key, final IntArrayValue intArrayValue) {
        final int[] ids = intArrayValue.toArray();
        // The chunk is labelled with the class name heap.getClass gives for the group key, and it
        // holds the group's object ids.
        this.owner.chunks[this.index++] = new MapChunk(this.heap.getClass(key).getNode().getName(), ids);
        return true;
    }

    @Override
    public boolean execute(final int key, final Object o) {
        return this.addChunk(key, (IntArrayValue) o);
    }
}

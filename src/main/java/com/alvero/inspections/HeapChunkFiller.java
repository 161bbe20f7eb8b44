/*
 * Turns each dominator group built by HeapChunkProvider into a ClassGroup and writes them into the
 * owner's chunks array in visit order.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntObjectVisitor;
import com.alvero.heap.model.HeapSnapshot;


class HeapChunkFiller implements IntObjectVisitor {
    /**
     * Next free slot. The array is sized to the group count, so one visit per group fills it.
     */
    int index;
    final HeapSnapshot heap;
    final HeapChunkProvider owner;

    HeapChunkFiller(final HeapChunkProvider owner, final HeapSnapshot heap) {
        this.owner = owner;
        this.heap = heap;
    }

    public boolean addChunk(final int key, final IntArrayValue intArrayValue) {
        final int[] ids = intArrayValue.toArray();
        int max = 0;
        // Takes the deepest depth-to-root in the group, so depths 3, 7 and 5 give 7, which is
        // passed to ClassGroup.
        for (final int id : ids) {
            max = Math.max(max, this.heap.getDepthToRoot(id));
        }
        this.owner.chunks[this.index++] = new ClassGroup(this.heap.getClass(key).getNode().getName(), ids, max);
        return true;
    }

    @Override
    public boolean execute(final int key, final Object o) {
        return this.addChunk(key, (IntArrayValue) o);
    }
}

/*
 * Visitor that turns each class-id-to-instance-list entry of the finder's resource map into a
 * ResourceNode and writes it into the finder's nodes array. The counter i holds the next free
 * slot, starting at 0. The finder sizes the array to the map's size, giving one slot per entry.
 */
package com.alvero.inspections;


import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntObjectVisitor;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

class UnclosedResourceCollector implements IntObjectVisitor {
    int i;
    final HeapSnapshot heap;
    final UnclosedResourceFinder f;

    UnclosedResourceCollector(final UnclosedResourceFinder f, final HeapSnapshot heap) {
        this.f = f;
        this.heap = heap;
    }

    public boolean collect(final int rootId, final IntArrayValue array) {
        final int[] ids = array.toArray();
        // The map key is a class id; its descriptor supplies the class name that labels the node.
        final ClassDescriptor cls = heap.getClass(rootId);
        final ResourceNode node = new ResourceNode(cls.getNode().getName(), ids);
        f.nodes[i++] = node;
        return true;
    }

    @Override
    public boolean execute(final int rootId, final Object value) {
        return collect(rootId, (IntArrayValue) value);
    }
}

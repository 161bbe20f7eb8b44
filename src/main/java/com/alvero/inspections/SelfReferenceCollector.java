/*
 * Turns each entry of SelfReferenceGrouper's map into a SelfReferenceGroup. It fills the owner's
 * groups array in the order forEachEntry visits the keys, summing each object's self-reference
 * count into the group total.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntObjectVisitor;
import com.alvero.heap.model.HeapSnapshot;

class SelfReferenceCollector implements IntObjectVisitor {

    final SelfReferenceGrouper owner;
    final HeapSnapshot graph;
    /**
     * This is the next free slot in owner.groups, advanced once per visited entry. It relies on
     * the owner having sized the array to map.size().
     */
    int index;

    SelfReferenceCollector(SelfReferenceGrouper owner, HeapSnapshot graph) {
        this.owner = owner;
        this.graph = graph;
    }

    public boolean collectGroup(int classId, IntArrayValue entry) {
        int[] objects = entry.toArray();
        int selfReferenceCount = 0;
        for (int obj : objects) {
            // Example: three objects with 1, 2 and 1 self-references give a group total of 4.
            selfReferenceCount += SelfReferenceGrouper.countBackReferences(graph, obj);
        }
        owner.groups[index++] = new SelfReferenceGroup(graph.getClass(classId).getNode().getName(), objects, selfReferenceCount);
        // Returning true keeps forEachEntry visiting the remaining entries.
        return true;
    }

    @Override
    public boolean execute(int classId, Object entry) {
        return collectGroup(classId, (IntArrayValue) entry);
    }
}

/*
 * Groups the objects of one class that reference themselves, storing the summed self-reference
 * count and the number of objects for the table's columns.
 */
package com.alvero.inspections;

import com.alvero.deobfuscator.ClassName;
import com.alvero.deadlock.Formats;

final class SelfReferenceGroup extends ChunkEntry {

    final int refCount;
    final int size;

    public SelfReferenceGroup(ClassName node, int[] elements, int refCount) {
        super(serialize(node), elements, 0, node);
        this.refCount = refCount;
        // size is taken from the array length, so a group of 5 objects has size 5, whatever its
        // refCount.
        size = elements.length;
    }

    @Override
    protected String describeRange(int pivot, int count) {
        return Formats.formatCountWithUnit(count, "object");
    }
}

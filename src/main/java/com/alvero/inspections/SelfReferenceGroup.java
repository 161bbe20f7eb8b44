package com.alvero.inspections;

import com.alvero.core.ClassNode;
import com.alvero.ui.text.CountFormatter;

/**
 * One class's self-referencing objects. refCount is their summed self references and size is how
 * many objects there are.
 */
final class SelfReferenceGroup extends ChunkEntry {

    final int refCount;
    final int size;

    public SelfReferenceGroup(ClassNode node, int[] elements, int refCount) {
        super(serialize(node), elements, 0, node);
        this.refCount = refCount;
        size = elements.length;
    }

    /**
     * The label counts objects only; pivot is not used.
     */
    @Override
    protected String describeRange(int pivot, int count) {
        return CountFormatter.formatCountWithUnit(count, "object");
    }
}

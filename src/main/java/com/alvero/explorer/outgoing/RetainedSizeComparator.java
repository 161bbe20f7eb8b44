/*
 * Orders outgoing-reference rows by retained size. Object rows use the retained size of the object
 * they resolve to, and ObjectRange groups use their summed shallow size. Other nodes and primitive
 * rows count as 0.
 */
package com.alvero.explorer.outgoing;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.IndexPair;
import com.alvero.n.allocations.AbstractNode;
import com.alvero.n.allocations.ActionItem;
import com.alvero.util.Assertions;

import java.util.Comparator;

final class RetainedSizeComparator implements Comparator {

    final OutgoingReferences model;

    RetainedSizeComparator(OutgoingReferences model) {
        this.model = model;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be Columns rows, because the raw Comparator casts them.
        return compareElements((Columns) o1, (Columns) o2);
    }

    public int compareElements(Columns elem1, Columns elem2) {

        return Assertions.compare(sizeOf(elem1), sizeOf(elem2));
    }

    private long sizeOf(Object obj) {

        if (obj instanceof IndexPair) {
            int objectId = OutgoingReferences.toObjectId((IndexPair) obj, model.heap);
            return model.heap.getRetainedSize(objectId);
        }
        if (obj instanceof AbstractNode) {
            return obj instanceof ObjectRange ? ((ObjectRange) obj).getTotalSize() : 0;
        }
        if (obj instanceof PrimitiveElement)
            return 0;
        // action items sort before everything else
        if (obj instanceof ActionItem)
            return -1;

        // Any other row type throws, so a new row type must be handled here.
        throw new IllegalArgumentException("Unknown element: " + obj);
    }
}

/*
 * Orders outgoing-reference rows by shallow size. Object rows use the shallow size of the resolved
 * object, ObjectRange groups their summed shallow size, and primitive rows the byte size of their
 * type. Other nodes and action rows count as 0.
 */
package com.alvero.explorer.outgoing;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.IndexPair;
import com.alvero.heap.model.JavaTypes;
import com.alvero.n.allocations.AbstractNode;
import com.alvero.n.allocations.ActionItem;
import com.alvero.util.Assertions;

import java.util.Comparator;

final class ShallowSizeComparator implements Comparator {

    final OutgoingReferences model;

    ShallowSizeComparator(OutgoingReferences model) {
        this.model = model;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareElements((Columns) o1, (Columns) o2);
    }

    public int compareElements(Columns elem1, Columns elem2) {

        return Assertions.compare(sizeOf(elem1), sizeOf(elem2));
    }

    private long sizeOf(Object obj) {

        if (obj instanceof IndexPair) {
            int objectId = OutgoingReferences.toObjectId((IndexPair) obj, model.heap);
            return model.heap.getShallowSize(objectId);
        }
        if (obj instanceof AbstractNode) {
            return obj instanceof ObjectRange ? ((ObjectRange) obj).getTotalSize() : 0;
        }
        if (obj instanceof PrimitiveElement)
            return JavaTypes.getSizeOf(((PrimitiveElement) obj).getType());
        if (obj instanceof ActionItem)
            return 0;

        throw new IllegalArgumentException("Unknown element: " + obj);
    }
}

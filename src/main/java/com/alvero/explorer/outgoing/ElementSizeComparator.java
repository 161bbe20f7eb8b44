/*
 * Orders explorer elements by a numeric size key. A reference pair uses its source object's
 * shallow size, an array node counts as 0 and an object range uses its total size. A named item
 * gets Long.MAX_VALUE, so named groups end up past every real size.
 */
package com.alvero.explorer.outgoing;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.IndexPair;
import com.alvero.calltree.NamedItem;
import com.alvero.n.allocations.ArrayNode;
import com.alvero.util.Assertions;

import java.util.Comparator;

final class ElementSizeComparator implements Comparator {
    final PathsExplorer graph;

    ElementSizeComparator(PathsExplorer pathsExplorer) {
        this.graph = pathsExplorer;
    }

    public int compareElements(Columns v1, Columns v2) {
        return Assertions.compare(sizeOf(v1), sizeOf(v2));
    }

    private long sizeOf(Object object) {
        if (object instanceof IndexPair) {
            return graph.heap.getShallowSize(((IndexPair) object).getSource());
        }
        if (object instanceof ArrayNode) {
            return 0L;
        }
        if (object instanceof ObjectRange) {
            return ((ObjectRange) object).getTotalSize();
        }
        if (object instanceof NamedItem) {
            return Long.MAX_VALUE;
        }
        // Any other element kind is rejected outright rather than given a default size.
        throw new IllegalArgumentException("Unknown element: " + object);
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareElements((Columns) obj1, (Columns) obj2);
    }
}

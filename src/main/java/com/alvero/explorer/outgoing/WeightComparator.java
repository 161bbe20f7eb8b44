/*
 * Orders path-explorer elements by a single weight. An IndexPair weighs the retained size of its
 * source object, and array nodes and object ranges weigh 0. Named items weigh Long.MAX_VALUE, so
 * in ascending order they sort after all other elements.
 */
package com.alvero.explorer.outgoing;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.IndexPair;
import com.alvero.calltree.NamedItem;
import com.alvero.n.allocations.ArrayNode;
import com.alvero.util.Assertions;

import java.util.Comparator;

final class WeightComparator implements Comparator {
    final PathsExplorer model;

    WeightComparator(PathsExplorer model) {
        this.model = model;
    }

    public int compareElements(Columns o1, Columns o2) {
        return Assertions.compare(weightOf(o1), weightOf(o2));
    }

    private long weightOf(Object arg) {
        if (arg instanceof IndexPair) {
            return model.heap.getRetainedSize(((IndexPair) arg).getSource());
        } else if (arg instanceof ArrayNode || arg instanceof ObjectRange) {
            return 0;
        } else {
            if (arg instanceof NamedItem) {
                return Long.MAX_VALUE;
            }
            // Any other element type is rejected.
            throw new IllegalArgumentException("Unknown element: " + arg);
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be Columns instances; otherwise the cast throws ClassCastException.
        return compareElements((Columns) o1, (Columns) o2);
    }
}

/*
 * Adapts a raw Comparator to typed ObjectRecord comparisons; arguments of any other type fail with
 * ClassCastException.
 */
package com.alvero.n.allocations;

import java.util.Comparator;

public abstract class ObjectComparator implements Comparator {
    public abstract int compareObjects(ObjectRecord r1, ObjectRecord r2);

    @Override
    public int compare(Object o1, Object o2) {
        return compareObjects((ObjectRecord) o1, (ObjectRecord) o2);
    }
}

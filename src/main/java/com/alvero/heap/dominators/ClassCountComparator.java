/*
 * Orders class loader rows by the value ClassLoaderView.countClasses returns, so sorting the
 * Classes column matches what its cells display.
 */
package com.alvero.heap.dominators;

import com.alvero.n.allocations.ObjectComparator;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.util.Assertions;

class ClassCountComparator extends ObjectComparator {
    final ClassLoaderView owner;

    ClassCountComparator(ClassLoaderView owner) {
        this.owner = owner;
    }

    @Override
    public int compareObjects(ObjectRecord o1, ObjectRecord o2) {
        return Assertions.compare(owner.countClasses(o1), owner.countClasses(o2));
    }

    @Override
    public int compare(Object o1, Object o2) {
        // The table hands in untyped rows; anything that is not an ObjectRecord fails here with a
        // ClassCastException.
        return compareObjects((ObjectRecord) o1, (ObjectRecord) o2);
    }
}

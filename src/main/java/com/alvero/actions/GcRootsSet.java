/*
 * Filters for every GC root type through GcRootType.ALL_GC_ROOTS and describes itself as "GC
 * Roots", which is the left side of the path tab title.
 */
package com.alvero.actions;

import com.alvero.heap.model.GcRootType;
import com.alvero.query.filter.TypeFilter;

public final class GcRootsSet
        extends TypeFilter {

    public GcRootsSet() {
        super(GcRootType.ALL_GC_ROOTS);
    }

    @Override
    public String describe() {
        final String result = "GC Roots";
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
}

/*
 * Row filter that keeps rows where either difference field is set and non-zero.
 */
package com.alvero.heap.dominators;

import com.alvero.n.allocations.ObjectRecord;
import com.alvero.treetable.RowFilter;

public final class NonZeroDiffFilter implements RowFilter {
    public boolean isChanged(ObjectRecord data) {
        if (data == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Integer.MIN_VALUE and Long.MIN_VALUE count as no value, just like zero. A row with
        // fieldIndex 0 and objectId -128 is kept; one with both fields 0 is hidden.
        return data.fieldIndex != Integer.MIN_VALUE && data.fieldIndex != 0
                || data.objectId != Long.MIN_VALUE && data.objectId != 0;
    }

    @Override
    public boolean accept(Object row) {
        if (row == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return isChanged((ObjectRecord) row);
    }
}

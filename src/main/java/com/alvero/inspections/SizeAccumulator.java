/*
 * Draws a value bar from the wasted bytes of duplicate string rows, for both single groups and the
 * overall result.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;

class SizeAccumulator extends ValueBar {
    final DuplicateStringsRunner chunkSource;

    public SizeAccumulator(final DuplicateStringsRunner chunkSource) {
        this.chunkSource = chunkSource;
    }

    protected void accumulateSize(final Columns row) {
        if (row == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if ((row instanceof DuplicateStringGroup)) {
            final long l = ((DuplicateStringGroup) row).wastedBytes;
            // Only positive byte counts set the bar, so zero, negative values and other row types
            // leave the earlier value.
            if (l > 0L) {
                setValue(l);
            }
        } else if ((row instanceof AllDuplicateStringsResult)) {
            final long l = ((AllDuplicateStringsResult) row).wastedBytes;
            if (l > 0L) {
                setValue(l);
            }
        }
    }

    @Override
    protected void update(final Object o) {
        if (o == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        accumulateSize((Columns) o);
    }
}

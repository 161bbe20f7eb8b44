/*
 * Value bar for a heap tree row. The value is the retained size of the object the row names. When
 * a positive limit was given, the total is that fixed limit, so every row's bar is scaled against
 * the same number.
 */
package com.alvero.explorer.outgoing;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.IndexPair;
import com.alvero.ui.ValueBar;
import org.jetbrains.annotations.NotNull;

final class RetainedSizeBar extends ValueBar<Columns> {

    private final HeapSnapshot heap;
    private final boolean resolveIndex;
    private final long limit;

    /**
     * All three fields are fixed at construction, so one bar serves a single heap and a single
     * resolution mode.
     */
    public RetainedSizeBar(HeapSnapshot heap, long limit, boolean resolveIndex) {
        this.heap = heap;
        this.limit = limit;
        this.resolveIndex = resolveIndex;
    }

    @Override
    protected void update(@NotNull Columns element) {

        // Only IndexPair rows set a value. resolveIndex selects the referenced object instead of
        // the source. A non-positive limit leaves the total unset.
        if (element instanceof IndexPair) {
            IndexPair pair = (IndexPair) element;
            int index = resolveIndex ? OutgoingReferences.toObjectId(pair, heap) : pair.getSource();
            setValue(heap.getRetainedSize(index));
            if (limit > 0)
                setTotal(limit);
        }
    }
}

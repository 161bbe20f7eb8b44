/*
 * Flat results table for the non-serializable-super inspection: it has no grouping levels and one
 * name column, so each reported class appears as a single row.
 */
package com.alvero.inspections;

import java.util.ArrayList;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.export.ExportName;
import com.alvero.treetable.ColumnDefinition;

final class NonSerializableSuperResults extends ChunkTableEditor {

    public NonSerializableSuperResults(final HeapSnapshot heap) {
        super(heap, new ExportName("Serializable classes extending non-serializable inspection"), "Run inspection to see the results");

        // Root handles are hidden because the ClassNode rows shown here have no children to
        // expand.
        getContext().setShowRootHandles(false);
    }

    @Override
    protected int getLevelCount() {
        return 0;
    }

    @Override
    protected void addColumns(final ArrayList<ColumnDefinition<Columns>> result) {
        if (result == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        result.add(nameColumn());
    }
}

/*
 * Flat table form of ChunkTable built on the paths explorer with no starting ids. setItems swaps
 * the model rows and refreshes, and it supports only non-incremental updates.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.explorer.outgoing.PathsExplorer;
import com.alvero.export.ExportName;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;

public class ChunkTableView extends PathsExplorer implements ChunkTable {
    public ChunkTableView(final HeapSnapshot heapSnapshot, final ExportName exportName, final String title) {
        super(heapSnapshot, ArrayUtil.EMPTY_INTS, exportName, title);
        if (title == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
    }

    @Override
    public final void setItems(final Columns[] array, final boolean incremental) {
        // Incremental filling is not supported here, so a true flag reaches Asserts.fail.
        if (incremental) {
            Asserts.fail();
        }
        this.model.setRows(array);
        this.table.refresh();
    }
}

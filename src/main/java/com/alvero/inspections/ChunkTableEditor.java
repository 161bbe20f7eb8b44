/*
 * Tree-table form of ChunkTable built on the outgoing-references view, starting with no nodes.
 * setItems replaces the whole item list and refreshes the tree, and in incremental mode it also
 * expands every node.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.n.allocations.AbstractNode;
import com.alvero.explorer.outgoing.OutgoingReferences;
import com.alvero.export.ExportName;
import com.alvero.util.CollectionUtils;

public class ChunkTableEditor extends OutgoingReferences implements ChunkTable {
    public ChunkTableEditor(final HeapSnapshot heapSnapshot, final ExportName exportName, final String title) {
        super(heapSnapshot, new AbstractNode[0], exportName, title, OutgoingReferences.outgoingGroup);
        if (heapSnapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (exportName == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (title == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
    }

    @Override
    public final void setItems(final Columns[] array, final boolean incremental) {
        // Cleared first so that repeated calls replace rows instead of appending to them.
        this.items.clear();
        CollectionUtils.addAll(this.items, array);
        this.tree.refresh();
        if (incremental) {
            this.tree.expandAll();
        }
    }
}

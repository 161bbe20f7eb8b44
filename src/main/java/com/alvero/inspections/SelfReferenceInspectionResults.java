/*
 * Builds the results table for the self-reference inspection, with class, object-count and
 * self-reference-count columns. Group rows sort by SelfReferenceGroup fields. Object rows, which
 * are IndexPair values, sort by recomputing countBackReferences on their source object. The same
 * values drive SelfReferenceCountAction and SelfReferenceRowAction, which read heap through this
 * table.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.IndexPair;
import com.alvero.export.ExportName;
import com.alvero.explorer.outgoing.ObjectComparator;
import com.alvero.explorer.outgoing.OutgoingRefsRenderer;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.util.Assertions;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

final class SelfReferenceInspectionResults extends ChunkTableEditor {
    public SelfReferenceInspectionResults(HeapSnapshot graph) {
        super(graph, new ExportName("Self referencing objects inspection"), "Run inspection to see the results");
    }

    @Override
    protected int getLevelCount() {
        return 2;
    }

    @Override
    protected void addColumns(@NotNull ArrayList<ColumnDefinition<Columns>> columns) {
        columns.add(new ColumnDefinition<Columns>("Class", new ObjectComparator(heap), new OutgoingRefsRenderer(heap)));
        columns.add(new ColumnDefinition<Columns>("Objects", (a, b) -> {
            if (a instanceof SelfReferenceGroup && b instanceof SelfReferenceGroup) {
                // Object count comes from the group's size; any other pair of rows compares as
                // equal.
                return Assertions.compare(((SelfReferenceGroup) a).size, ((SelfReferenceGroup) b).size);
            }
            return 0;
        }, new SelfReferenceCountAction(this), null));
        columns.add(new ColumnDefinition<Columns>("Self References", (a, b) -> {
            if (a instanceof SelfReferenceGroup && b instanceof SelfReferenceGroup) {
                return Assertions.compare(((SelfReferenceGroup) a).refCount, ((SelfReferenceGroup) b).refCount);
            } else if (a instanceof IndexPair && b instanceof IndexPair) {
                int ca = SelfReferenceGrouper.countBackReferences(heap, ((IndexPair) a).getSource());
                int cb = SelfReferenceGrouper.countBackReferences(heap, ((IndexPair) b).getSource());
                return Assertions.compare(ca, cb);
            }
            // Mixed row types, or any other pair, compare as equal.
            return 0;
        }, new SelfReferenceRowAction(this), "Number of extra references to 'this'"));
    }
}

/*
 * Results table for the unclosed-resources inspection, with one grouping level and two columns.
 * The first shows the resource class, rendered and sorted with the outgoing-reference helpers. The
 * second shows the number of instances in each ResourceNode.
 */
package com.alvero.inspections;

import java.util.ArrayList;
import java.util.Comparator;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.explorer.outgoing.ObjectComparator;
import com.alvero.explorer.outgoing.OutgoingRefsRenderer;
import com.alvero.export.ExportName;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.util.Assertions;

final class UnclosedResourcesResults extends ChunkTableEditor {
    final UnclosedResourcesInspection inspection;

    public UnclosedResourcesResults(final UnclosedResourcesInspection inspection, final HeapSnapshot heap) {
        super(heap, new ExportName("Not closed resources pending finalization inspection"), "Run inspection to see the results");
        this.inspection = inspection;
    }

    @Override
    protected final int getLevelCount() {
        return 1;
    }

    @Override
    protected final void addColumns(final ArrayList<ColumnDefinition<Columns>> result) {
        if (result == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        result.add(new ColumnDefinition<Columns>("Resource", new ObjectComparator(heap), new OutgoingRefsRenderer(heap)));
        // Rows are ordered by child count only when both are ResourceNode; any other pair compares
        // as equal.
        result.add(new ColumnDefinition<Columns>("Count", new Comparator<Columns>() {
            public int compare(Columns o1, Columns o2) {
                if (o1 instanceof ResourceNode && o2 instanceof ResourceNode) {
                    return Assertions.compare(((ResourceNode) o1).childCount(), ((ResourceNode) o2).childCount());
                } else {
                    return 0;
                }
            }
        }, new ResourceCountRenderer(this), "Resource count"));
    }
}

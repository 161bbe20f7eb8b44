/*
 * Result table for the lost-controls inspection with two columns: the class, labelled and sorted
 * with the outgoing-reference explorer helpers, and the object count, drawn by
 * LostControlsCountRenderer.
 */
package com.alvero.inspections;

import java.util.ArrayList;
import java.util.Comparator;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.explorer.outgoing.ObjectComparator;
import com.alvero.explorer.outgoing.ReferenceLabeler;
import com.alvero.export.ExportName;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.util.Assertions;

final class LostControlsInspection extends ChunkTableView {

    public LostControlsInspection(final HeapSnapshot heap) {
        super(heap, new ExportName("Lost SWT controls inspection"), "Run inspection to see the results");
    }

    @Override
    protected int getLabelIndex() {
        // Returns 1, the position of the Objects column in the list built by createColumns.
        return 1;
    }

    @Override
    protected ArrayList<ColumnDefinition<Columns>> createColumns() {
        final ArrayList<ColumnDefinition<Columns>> result = new ArrayList<ColumnDefinition<Columns>>();
        result.add(new ColumnDefinition<Columns>("Class", new ObjectComparator(heap), new ReferenceLabeler(heap, null)));
        result.add(new ColumnDefinition<Columns>("Objects", new Comparator<Columns>() {

            public int compare(final Columns o1, final Columns o2) {
                // Rows are ordered by count only when both are ObjectNode; any other pair compares
                // as equal.
                if (o1 instanceof ObjectNode && o2 instanceof ObjectNode) {
                    return Assertions.compare(((ObjectNode) o1).getCount(), ((ObjectNode) o2).getCount());
                } else {
                    return 0;
                }
            }
        }, new LostControlsCountRenderer(), "Count of lost controls"));
        return result;
    }
}

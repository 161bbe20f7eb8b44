/*
 * Builds the results table for the inner-class back-reference inspection, with a class column, an
 * object-count column and a retained-size column. Both numeric columns pair a comparator with a
 * ValueBar subclass that reads the same RetainerChain field, so sorting and bar drawing agree. The
 * retained-size bar also reads the inspection stored here to get its total, which is why the bars
 * take this table as their owner.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.export.ExportName;
import com.alvero.explorer.outgoing.ObjectComparator;
import com.alvero.explorer.outgoing.OutgoingRefsRenderer;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.util.Assertions;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

final class InnerBackRefsInspectionResults extends ChunkTableEditor {

    final RetainedByInnerInspection inspection;

    public InnerBackRefsInspectionResults(RetainedByInnerInspection inspection, HeapSnapshot heap) {
        super(heap, new ExportName("Objects retained by inner class back references inspection"), "Run inspection to see the results");
        this.inspection = inspection;
    }

    @Override
    protected int getLevelCount() {
        // The results tree has two levels.
        return 2;
    }

    @Override
    protected void addColumns(@NotNull ArrayList<ColumnDefinition<Columns>> columns) {
        columns.add(new ColumnDefinition<Columns>(
                "Class", new ObjectComparator(heap), new OutgoingRefsRenderer(heap)));
        columns.add(new ColumnDefinition<Columns>(
                "Objects", (a, b) -> {
            // Only RetainerChain rows are ordered, by chain length; any pair involving another row
            // type compares as equal.
            if (a instanceof RetainerChain && b instanceof RetainerChain) {
                return Assertions.compare(((RetainerChain) a).length, ((RetainerChain) b).length);
            } else {
                return 0;
            }
        }, new InnerBackRefsObjectAction(this), null));
        // The last argument is the column's description string; the object-count column above
        // passes null instead.
        columns.add(new ColumnDefinition<Columns>(
                "Retained Size", (a, b) -> {
                    // Chains are ordered by getTotalSize(), the same value
                    // InnerBackRefsRetainedSizeAction draws, so the sort order matches the bar
                    // lengths.
                    if (a instanceof RetainerChain && b instanceof RetainerChain) {
                        return Assertions.compare(
                                ((RetainerChain) a).getTotalSize(),
                                ((RetainerChain) b).getTotalSize()
                        );
                    } else {
                        return 0;
                    }
        }, new InnerBackRefsRetainedSizeAction(this), "Retained size of objects (in bytes)"));
    }
}

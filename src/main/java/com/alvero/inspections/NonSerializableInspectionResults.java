/*
 * Builds the results table for the non-serializable inspection, with a name column and a count
 * column. The count column's comparator and NonSerializableCountAction both read
 * NonSerializableGroup.getCount(), so sorting and bars agree. The inspection reference is stored
 * for the count bar's owner.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.export.ExportName;
import com.alvero.explorer.outgoing.ObjectComparator;
import com.alvero.explorer.outgoing.OutgoingRefsRenderer;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.views.SerializableLabeler;
import com.alvero.util.Assertions;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

final class NonSerializableInspectionResults extends ChunkTableEditor {

    final SerializationInspection inspection;

    public NonSerializableInspectionResults(SerializationInspection inspection, HeapSnapshot heap) {
        super(heap, new ExportName("Non-serializable objects referenced from Serializable inspection"), "Run inspection to see the results");
        this.inspection = inspection;
    }

    @Override
    protected int getLevelCount() {
        // Unlike the inner back-reference and self-reference tables, which return 2, this table
        // returns 0 levels.
        return 0;
    }

    @Override
    protected void addColumns(@NotNull ArrayList<ColumnDefinition<Columns>> columns) {
        columns.add(new ColumnDefinition<Columns>(
                "Name", new ObjectComparator(heap), new OutgoingRefsRenderer(heap, new SerializableLabeler())));
        columns.add(new ColumnDefinition<Columns>(
                "Non-Serializable Objects", (a, b) -> {
            // Only pairs of NonSerializableGroup rows are ordered, by count; any other pair
            // compares as equal.
            if (a instanceof NonSerializableGroup && b instanceof NonSerializableGroup) {
                return Assertions.compare(((NonSerializableGroup) a).getCount(), ((NonSerializableGroup) b).getCount());
            } else {
                return 0;
            }
        }, new NonSerializableCountAction(this), "Count of non-serializable objects"));
    }
}

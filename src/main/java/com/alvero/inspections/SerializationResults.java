/*
 * Shows the HTTP session inspection results in two columns. The Name column renders outgoing
 * references and tags session objects through HttpSessionColumnRenderer. The second column gives
 * the count of non-serializable objects in each attribute group.
 */
package com.alvero.inspections;

import java.util.ArrayList;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.explorer.outgoing.ObjectComparator;
import com.alvero.explorer.outgoing.OutgoingRefsRenderer;
import com.alvero.export.ExportName;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.util.Assertions;

final class SerializationResults extends ChunkTableEditor {
    final HttpSessionInspection inspection;

    public SerializationResults(HttpSessionInspection inspection, HeapSnapshot heap) {
        super(heap, new ExportName("Non-serializable attributes in HTTP session inspection"),
                "Run inspection to see the results");
        this.inspection = inspection;
    }

    @Override
    protected int getLevelCount() {
        return 0;
    }

    @Override
    protected void addColumns(ArrayList<ColumnDefinition<Columns>> list) {
        if (list == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The null marker picks the renderer's public constructor, which reads the inspection's
        // session set.
        list.add(new ColumnDefinition<Columns>("Name", new ObjectComparator(heap),
                new OutgoingRefsRenderer(heap, new HttpSessionColumnRenderer(inspection, null))));
        // Only pairs of attribute groups are ranked, by getCount; any other pair compares as
        // equal.
        list.add(new ColumnDefinition<Columns>("Non-Serializable Objects", (v1, v2) -> {
            if ((v1 instanceof SessionAttributeGroup) && (v2 instanceof SessionAttributeGroup)) {
                return Assertions.compare(((SessionAttributeGroup) v1).getCount(),
                        ((SessionAttributeGroup) v2).getCount());
            }
            return 0;
        }, new SerializationHandler(this),
                "Count of non-serializable objects"));
    }
}

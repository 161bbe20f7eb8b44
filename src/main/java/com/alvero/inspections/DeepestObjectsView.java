/*
 * One-level result table for the deepest-objects inspection. It has a name column and two columns
 * that sort and draw bars only for DeepestObjectGroup rows. Its owner link is the path
 * DistanceSelector uses to reach the inspection's maxDepth.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.explorer.outgoing.ObjectComparator;
import com.alvero.explorer.outgoing.OutgoingRefsRenderer;
import com.alvero.export.ExportName;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.util.Assertions;
import java.util.ArrayList;

final class DeepestObjectsView extends ChunkTableEditor {

    final DeepestObjectsInspection owner;

    /**
     * @param owner a {@link DeepestObjectsInspection} object.
     * @param heap  a {@link HeapSnapshot} object.
     */
    public DeepestObjectsView(DeepestObjectsInspection owner, HeapSnapshot heap) {
        super(heap, new ExportName("Objects with biggest distance to nearest GC root inspection"), "Run inspection to see the results");
        this.owner = owner;
    }

    /** {@inheritDoc} */
    @Override
    protected int getLevelCount() {
        return 1;
    }

    /** {@inheritDoc} */
    @Override
    protected void addColumns(ArrayList<ColumnDefinition<Columns>> columns) {
        if (columns == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // Both the name comparator and the renderer are given the table's heap, so rows are named
        // and ordered from snapshot data.
        columns.add(new ColumnDefinition("Name", new ObjectComparator(heap), new OutgoingRefsRenderer(heap)));
        // Sorts by the getTotalSize of the two groups and draws its bar through DistanceSelector.
        // When either row is not a DeepestObjectGroup, the pair compares as 0.
        columns.add(new ColumnDefinition("Distance to GC Root", (first, second) -> {
            if ((first instanceof DeepestObjectGroup) && (second instanceof DeepestObjectGroup)) {
                return Assertions.compare(((DeepestObjectGroup) first).getTotalSize(),
                        ((DeepestObjectGroup) second).getTotalSize());
            }
            return 0;
        }, new DistanceSelector(this), "Retained size of objects (in bytes)"));
        // Orders groups by their object count, with the bar drawn by ObjectCountSelector. Any pair
        // that is not two DeepestObjectGroup rows compares as 0, so this column never ranks other
        // rows.
        columns.add(new ColumnDefinition("Object count", (first, second) -> {
            if ((first instanceof DeepestObjectGroup) && (second instanceof DeepestObjectGroup)) {
                return Assertions.compare(((DeepestObjectGroup) first).getCount(),
                        ((DeepestObjectGroup) second).getCount());
            }
            return 0;
        }, new ObjectCountSelector(this), "Object count"));
    }
}

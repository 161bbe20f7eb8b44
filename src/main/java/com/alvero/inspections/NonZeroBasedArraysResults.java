/*
 * Results table for the non-zero-based arrays inspection. It shows the shared name column plus an
 * Arrays column rendered by ArrayGroupHandler.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.export.ExportName;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.util.Assertions;

import java.util.ArrayList;

class NonZeroBasedArraysResults extends ChunkTableEditor {

    final NonZeroBasedArraysInspection owner;

    public NonZeroBasedArraysResults(NonZeroBasedArraysInspection owner, HeapSnapshot heap, ExportName name, String message) {
        super(heap, name, message);
        this.owner = owner;
    }

    @Override
    protected int getLevelCount() {
        // Reports zero grouping levels, unlike the dictionary table's single level.
        return 0;
    }

    @Override
    protected void addColumns(ArrayList<ColumnDefinition<Columns>> list) {
        if(list == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            list.add(this.nameColumn());
            // Orders ArrayGroup rows by their count; any other pair compares as equal, so only
            // group rows get a defined order.
            list.add(new ColumnDefinition("Arrays", (o1, o2) -> {
                return o1 instanceof ArrayGroup && o2 instanceof ArrayGroup?Assertions.compare(((ArrayGroup)o1).getCount(), ((ArrayGroup)o2).getCount()):0;
            }, new ArrayGroupHandler(this), "Array count"));
        }
    }
}

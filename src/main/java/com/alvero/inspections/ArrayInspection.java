/*
 * Defines the result table of the inspection for arrays whose elements are all the same. It is a
 * two-level tree with three columns: a name, an array count and a memory-waste column. It keeps a
 * link to the owning SameElementArraysInspection and uses the heap snapshot passed to
 * ChunkTableEditor for sorting and rendering.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.IndexPair;
import com.alvero.explorer.outgoing.ObjectComparator;
import com.alvero.explorer.outgoing.OutgoingRefsRenderer;
import com.alvero.export.ExportName;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.util.Assertions;

import java.util.ArrayList;

final class ArrayInspection extends ChunkTableEditor {
  final SameElementArraysInspection owner;

  public ArrayInspection(SameElementArraysInspection inspection, HeapSnapshot snapshot) {
    super(snapshot, new ExportName("Arrays with all the same elements inspection"), "Run inspection to see the results");
    owner = inspection;
  }

  @Override
  protected final int getLevelCount() {
    return 2;
  }

  @Override
  protected final void addColumns(ArrayList<ColumnDefinition<Columns>> result) {
    if (result == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    result.add(new ColumnDefinition("Name", new ObjectComparator(heap), new OutgoingRefsRenderer(heap)));
    // Sorts by array count only when both rows are ArrayNode. Any other pair compares as 0, so
    // this column does not order those rows.
    result.add(new ColumnDefinition("Arrays", (row1, row2) -> {
      if (row1 instanceof ArrayNode && row2 instanceof ArrayNode) {
        return Assertions.compare(((ArrayNode) row1).getCount(), ((ArrayNode) row2).getCount());
      }
      return 0;
    }, new ObjectSelectionHandler(this), "Array count"));
    // ArrayNode rows sort by their stored wastedBytes. IndexPair rows sort by the byte size of
    // their source objects, but only when both sources are arrays. Every other pair compares as 0.
    result.add(new ColumnDefinition("Waste", (row1, row2) -> {
      if (row1 instanceof ArrayNode && row2 instanceof ArrayNode) {
        return Assertions.compare(((ArrayNode) row1).wastedBytes, ((ArrayNode) row2).wastedBytes);
      } else if (row1 instanceof IndexPair && row2 instanceof IndexPair) {
        int objectId1 = ((IndexPair) row1).getSource();
        int objectId2 = ((IndexPair) row2).getSource();
        if (heap.isArrayObject(objectId1) && heap.isArrayObject(objectId2)) {
          return Assertions.compare(DuplicateValueGroups.bytesOf(heap, objectId1), DuplicateValueGroups.bytesOf(heap, objectId2));
        }
      }
      return 0;
    }, new PathSelectionHandler(this), "Memory waste (in bytes)"));
  }
}

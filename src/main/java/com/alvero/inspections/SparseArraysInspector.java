/*
 * Builds the two-level table for the sparse-arrays inspection from four columns, each pairing a
 * comparator with a ValueBar handler. Group rows are SparseArrayResult and sort on their stored
 * fields. IndexPair rows with array sources sort on the same PercentageGrouper figures that the
 * handlers display, and any other pairing compares as equal. The owner field lets WasteHandler
 * reach the inspection's overhead.
 */
package com.alvero.inspections;

import com.alvero.explorer.outgoing.ObjectComparator;
import com.alvero.explorer.outgoing.OutgoingRefsRenderer;
import com.alvero.export.ExportName;
import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.IndexPair;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.util.Assertions;
import java.util.ArrayList;

final class SparseArraysInspector extends ChunkTableEditor {
  final SparseArraysInspection owner;

  public SparseArraysInspector(SparseArraysInspection inspection, HeapSnapshot _snapshot) {
    super(_snapshot, new ExportName("Sparse arrays inspection"), "Run inspection to see the results");
    this.owner = inspection;
  }

  @Override
  protected final int getLevelCount() {
    return 2;
  }

  @Override
  protected final void addColumns(ArrayList<ColumnDefinition<Columns>> _columns) {
    if (_columns == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The name column uses an object comparator and an outgoing-references renderer built on this
    // inspector's heap.
    _columns.add(new ColumnDefinition<Columns>("Name", new ObjectComparator(this.heap), new OutgoingRefsRenderer(this.heap)));
    _columns.add(new ColumnDefinition<Columns>("Arrays", (a,b) -> {
              // Only group rows carry an array count; every other pair of rows compares as equal.
              if (a instanceof SparseArrayResult && b instanceof SparseArrayResult) {
                return Assertions.compare(((SparseArrayResult) a).getCount(), ((SparseArrayResult) b).getCount());
              }
              return 0;
            }
            , new ArrayCountHandler(this)
            , "Sparse array count"
    ));
    _columns.add(new ColumnDefinition<Columns>
            ("Waste", (a,b) -> {
              if (a instanceof SparseArrayResult && b instanceof SparseArrayResult) {
                return Assertions.compare(((SparseArrayResult) a).wasteBytes, ((SparseArrayResult) b).wasteBytes);
              } else if (a instanceof IndexPair && b instanceof IndexPair) {
                IndexPair nodeA = (IndexPair) a;
                IndexPair nodeB = (IndexPair) b;
                int idA = nodeA.getSource();
                int idB = nodeB.getSource();
                // Both sources must be array objects, otherwise the pair returns 0. weightedCount
                // is also what WasteHandler shows for single-array rows, so the order follows the
                // visible number.
                if (heap.isArrayObject(idA) && heap.isArrayObject(idB)) {
                  long arrayA = PercentageGrouper.weightedCount(heap, idA);
                  long arrayB = PercentageGrouper.weightedCount(heap, idB);
                  return Assertions.compare(arrayA, arrayB);
                }
              }
              return 0;
            }
            , new WasteHandler(this, null)
            , "Memory waste (in bytes)"));
    _columns.add(new ColumnDefinition<Columns>
            ("% of 'null'", (a,b) -> {
              if (a instanceof SparseArrayResult && b instanceof SparseArrayResult) {
                // Group rows compare on nullCount, the same field that NullPercentHandler displays
                // for them.
                return Assertions.compare(((SparseArrayResult) a).nullCount, ((SparseArrayResult) b).nullCount);
              } else if (a instanceof IndexPair && b instanceof IndexPair) {
                IndexPair nodeA = (IndexPair) a;
                IndexPair nodeB = (IndexPair) b;
                int idA = nodeA.getSource();
                int idB = nodeB.getSource();
                // percentRatio matches the figure NullPercentHandler shows for array rows, so
                // sorting follows the displayed percentage.
                if (heap.isArrayObject(idA) && heap.isArrayObject(idB)) {
                  int arrayA = PercentageGrouper.percentRatio(heap, idA);
                  int arrayB = PercentageGrouper.percentRatio(heap, idB);
                  return Assertions.compare(arrayA,arrayB);
                }
              }
              return 0;
            }
            , new NullPercentHandler(this, null)
            , "The percent of array elements with 'null' value"));
  }
}

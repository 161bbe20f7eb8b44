/*
 * Builds the two-level table for the primitive-arrays inspection from four columns, each a
 * comparator plus a ValueBar handler. Group rows are SparsePrimitiveArrayResult and compare on
 * their stored fields. IndexPair rows whose sources are array objects are recomputed with
 * SparseArrayFinder's static helpers, the same figures the handlers show. Every other pairing
 * returns 0. The owner field gives PrimitiveWasteHandler the inspection's overhead.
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

final class SparsePrimitiveArraysInspector extends ChunkTableEditor {
  final SparsePrimitiveArraysInspection owner;

  public SparsePrimitiveArraysInspector(SparsePrimitiveArraysInspection inspection, HeapSnapshot _snapshot) {
    super(_snapshot, new ExportName("Sparse primitive arrays inspection"), "Run inspection to see the results");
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
    // The name column sorts with an object comparator and renders with outgoing references, both
    // over this inspector's heap.
    _columns.add(new ColumnDefinition<Columns>("Name", new ObjectComparator(this.heap), new OutgoingRefsRenderer(this.heap)));
    _columns.add(new ColumnDefinition<Columns>("Arrays", (a,b) -> {
              // Only group rows carry an array count; all other pairs compare as equal.
              if (a instanceof SparsePrimitiveArrayResult && b instanceof SparsePrimitiveArrayResult) {
                return Assertions.compare(((SparsePrimitiveArrayResult) a).getCount(), ((SparsePrimitiveArrayResult) b).getCount());
              }
              return 0;
            }
            , new PrimitiveArrayCountHandler(this)
            , "Sparse array count"
    ));
    _columns.add(new ColumnDefinition<Columns>
            ("Waste", (a,b) -> {
              if (a instanceof SparsePrimitiveArrayResult && b instanceof SparsePrimitiveArrayResult) {
                return Assertions.compare(((SparsePrimitiveArrayResult) a).wasteBytes, ((SparsePrimitiveArrayResult) b).wasteBytes);
              } else if (a instanceof IndexPair && b instanceof IndexPair) {
                IndexPair nodeA = (IndexPair) a;
                IndexPair nodeB = (IndexPair) b;
                int idA = nodeA.getSource();
                int idB = nodeB.getSource();
                // Both sources must be array objects. wasteBytes is what PrimitiveWasteHandler
                // displays for a single array, so the sort matches the shown value.
                if (heap.isArrayObject(idA) && heap.isArrayObject(idB)) {
                  long arrayA = SparseArrayFinder.wasteBytes(heap, idA);
                  long arrayB = SparseArrayFinder.wasteBytes(heap, idB);
                  return Assertions.compare(arrayA, arrayB);
                }
              }
              return 0;
            }
            , new PrimitiveWasteHandler(this, null)
            , "Memory waste (in bytes)"));
    _columns.add(new ColumnDefinition<Columns>
            ("% of 0", (a,b) -> {
              if (a instanceof SparsePrimitiveArrayResult && b instanceof SparsePrimitiveArrayResult) {
                // Group rows compare on nullCount, which holds the bucket's percentage as shown by
                // PrimitiveNullPercentHandler.
                return Assertions.compare(((SparsePrimitiveArrayResult) a).nullCount, ((SparsePrimitiveArrayResult) b).nullCount);
              } else if (a instanceof IndexPair && b instanceof IndexPair) {
                IndexPair nodeA = (IndexPair) a;
                IndexPair nodeB = (IndexPair) b;
                int idA = nodeA.getSource();
                int idB = nodeB.getSource();
                // nullPercent is the figure PrimitiveNullPercentHandler shows for an array row, so
                // the order follows the visible percentage.
                if (heap.isArrayObject(idA) && heap.isArrayObject(idB)) {
                  int arrayA = SparseArrayFinder.nullPercent(heap, idA);
                  int arrayB = SparseArrayFinder.nullPercent(heap, idB);
                  return Assertions.compare(arrayA,arrayB);
                }
              }
              return 0;
            }
            , new PrimitiveNullPercentHandler(this, null)
            , "The percent of array elements equal to 0"));
  }
}

/*
 * Two-level table for zero-length array groups with name, duplicate count and waste columns. The
 * count and waste columns order only pairs of ZeroLengthArray rows and treat any other pair as
 * equal. Their bars are drawn by DuplicatesHandler and ZeroLengthWasteHandler.
 */
package com.alvero.inspections;

import java.util.ArrayList;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.export.ExportName;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.util.Assertions;

class ZeroLengthArraysResults extends ChunkTableEditor {
  final ZeroLengthArraysInspection inspection;

  public ZeroLengthArraysResults(ZeroLengthArraysInspection inspection, HeapSnapshot heap, ExportName name, String message) {
    super(heap, name, message);
    this.inspection = inspection;
    // The tree built by the super constructor gets ExportName.EMPTY as its value formatter.
    this.tree.setValueFormatter(ExportName.EMPTY);
  }

  @Override
  protected int getLevelCount() {
    return 2;
  }

  @Override
  protected void addColumns(ArrayList<ColumnDefinition<Columns>> columnDefinitions) {
    if (columnDefinitions == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    columnDefinitions.add(nameColumn());
    columnDefinitions.add(new ColumnDefinition<Columns>("Duplicates",
        (o1, o2) -> {
          if (o1 instanceof ZeroLengthArray && o2 instanceof ZeroLengthArray) {
            // Sorts by array count; a group of 12 arrays ranks above a group of 3.
            return Assertions.compare(((ZeroLengthArray)o1).length, ((ZeroLengthArray)o2).length);
          } else {
            return 0;
          }
        }
        , new DuplicatesHandler(this), "Zero-length array count"));
    columnDefinitions.add(new ColumnDefinition<Columns>("Waste",
        (o1, o2) -> {
          if (o1 instanceof ZeroLengthArray && o2 instanceof ZeroLengthArray) {
            // Sorts by wasted bytes, which the provider computes as shallow size times one less
            // than the count; 16 bytes and 12 arrays give 176.
            return Assertions.compare(((ZeroLengthArray)o1).wasteSize, ((ZeroLengthArray)o2).wasteSize);
          } else {
            return 0;
          }
        }
        , new ZeroLengthWasteHandler(this), "Memory waste (in bytes)"));
  }
}

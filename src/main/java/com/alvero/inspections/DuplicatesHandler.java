/*
 * Value bar for the Duplicates column: a ChunkEntry row with a positive size shows that size, and
 * any other row, or a size of zero or less, leaves the bar unchanged.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;

class DuplicatesHandler extends ValueBar {
  final ZeroLengthArraysResults results;

  public DuplicatesHandler(ZeroLengthArraysResults results) {
    this.results = results;
  }

  protected void selectCount(Columns item) {
    if (item == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (item instanceof ChunkEntry) {
      long size = ((ChunkEntry) item).getSize();
      if (size > 0) {
        setValue(size);
      }
    }
  }

  @Override
  protected void update(Object entry) {
    if (entry == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The cast assumes every row is a Columns; any other type throws ClassCastException.
    selectCount((Columns)entry);
  }
}

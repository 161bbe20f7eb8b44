/*
 * Value bar for a results table. update receives each row, and selectWaste sets the bar from the
 * wasted byte count of zero-length array rows only.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;

/**
 * Value bar for the Waste column. Only ZeroLengthArray rows can set it.
 */
class ZeroLengthWasteHandler extends ValueBar {
  /**
   * Kept from construction and not read by the shown methods.
   */
  final ZeroLengthArraysResults results;

  public ZeroLengthWasteHandler(ZeroLengthArraysResults results) {
    this.results = results;
  }

  protected void selectWaste(Columns item) {
    if (item == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (item instanceof ZeroLengthArray) {
      long size = ((ZeroLengthArray) item).wasteSize;
      // A zero or negative waste leaves the bar unset.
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
    // The cast throws ClassCastException for a row that is not a Columns.
    selectWaste((Columns)entry);
  }
}

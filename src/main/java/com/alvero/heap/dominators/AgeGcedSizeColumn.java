/*
 * Bar cell for the total size of garbage-collected objects in an age row, read from the model's
 * gcedSizes map; the same map also feeds the average-size column.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.AgeRange;
import com.alvero.ui.ValueBar;

class AgeGcedSizeColumn extends ValueBar {
  final AgeView view;
  final AgeTableModel table;

  public AgeGcedSizeColumn(AgeTableModel table, AgeView view) {
    this.table = table;
    this.view = view;
  }

  protected void setGcedSize(AgeRange range) {
    if (range == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    setValue(table.gcedSizes.get(range));
  }

  @Override
  protected void update(Object value) {
    if (value == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    setGcedSize((AgeRange) value);
  }
}

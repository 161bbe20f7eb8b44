/*
 * Bar cell for the number of garbage-collected objects in an age row, read from the model's
 * gcedCounts map, which the model fills when it builds its rows.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.AgeRange;
import com.alvero.ui.ValueBar;

class AgeGcedObjectsColumn extends ValueBar {
  final AgeView view;
  final AgeTableModel table;

  public AgeGcedObjectsColumn(AgeTableModel table, AgeView view) {
    this.table = table;
    this.view = view;
  }

  protected void setGcedCount(AgeRange range) {
    if (range == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    setValue(table.gcedCounts.get(range));
  }

  @Override
  protected void update(Object value) {
    if (value == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    setGcedCount((AgeRange) value);
  }
}

/*
 * Bar cell for an age row's count of objects that still exist. It reads straight from the model's
 * counting map, so it shows whatever the last table refresh stored for that range.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.AgeRange;
import com.alvero.ui.ValueBar;

class AgeExistingObjectsColumn extends ValueBar {
  final AgeView view;
  final AgeTableModel table;

  public AgeExistingObjectsColumn(AgeTableModel table, AgeView view) {
    this.table = table;
    this.view = view;
  }

  protected void setExistingCount(AgeRange range) {
    if (range == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    setValue(table.existingCounts.get(range));
  }

  @Override
  protected void update(Object value) {
    if (value == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    setExistingCount((AgeRange) value);
  }
}

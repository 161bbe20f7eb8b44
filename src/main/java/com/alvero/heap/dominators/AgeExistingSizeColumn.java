/*
 * Bar cell for the total size of still-existing objects in an age row, read from the model's
 * existingSizes map; row values must be AgeRange or the cast in update fails.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.AgeRange;
import com.alvero.ui.ValueBar;

class AgeExistingSizeColumn extends ValueBar {
  final AgeView view;
  final AgeTableModel table;

  public AgeExistingSizeColumn(AgeTableModel table, AgeView view) {
    this.table = table;
    this.view = view;
  }

  protected void setExistingSize(AgeRange range) {
    if (range == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    setValue(table.existingSizes.get(range));
  }

  @Override
  protected void update(Object value) {
    if (value == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    setExistingSize((AgeRange) value);
  }
}

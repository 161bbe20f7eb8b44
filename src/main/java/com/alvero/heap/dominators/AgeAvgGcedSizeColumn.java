/*
 * Bar cell for an age row that shows the average GCed object size. It takes the table model's
 * scaled average and prints it with whatever format the caller supplies.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.AgeRange;
import com.alvero.ui.ValueBar;
import com.alvero.ui.ValueFormat;

class AgeAvgGcedSizeColumn extends ValueBar {
  final AgeView view;
  final AgeTableModel table;

  public AgeAvgGcedSizeColumn(AgeTableModel table, ValueFormat format, AgeView view) {
    super(format);
    this.table = table;
    this.view = view;
  }

  protected void setAvgGcedSize(AgeRange range) {
    if (range == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    setValue(table.avgGcedSize(range));
  }

  /**
   * Row values must be AgeRange; anything else fails the cast.
   */
  @Override
  protected void update(Object value) {
    if (value == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    setAvgGcedSize((AgeRange) value);
  }
}

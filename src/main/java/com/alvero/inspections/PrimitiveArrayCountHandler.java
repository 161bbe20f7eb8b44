/*
 * Supplies the "Arrays" column value for SparsePrimitiveArraysInspector. update(Object) casts to
 * Columns, and update(Columns) writes the count only for SparsePrimitiveArrayResult group rows, so
 * single-array rows leave the bar without a value.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;

class PrimitiveArrayCountHandler extends ValueBar {
  final SparsePrimitiveArraysInspector inspector;

  public PrimitiveArrayCountHandler(SparsePrimitiveArraysInspector inspector) {
    this.inspector = inspector;
  }

  protected void update(Columns _set) {
    if (_set == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (_set instanceof SparsePrimitiveArrayResult) {
      setValue(((SparsePrimitiveArrayResult) _set).getCount());
    }
  }

  @Override
  protected void update(Object object) {
    if (object == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    update((Columns)object);
  }
}

/*
 * Draws the value bar for the array-group column. update casts each cell to Columns; for
 * ArrayGroup rows it sets the bar to the group's count, and other rows leave the bar unchanged.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;

class ArrayGroupHandler extends ValueBar {
  public ArrayGroupHandler(NonZeroBasedArraysResults owner) {
    this.owner = owner;
  }

  protected void handleArrayGroup(Columns value) {
    if (value == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (value instanceof ArrayGroup) {
      ArrayGroup node = (ArrayGroup) value;
      setValue(node.getCount());
    }
  }

  @Override protected void update(Object value) {
    if (value == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    handleArrayGroup((Columns) value);
  }

  final NonZeroBasedArraysResults owner;
}

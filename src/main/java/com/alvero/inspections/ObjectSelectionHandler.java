/*
 * Shows the count of an ArrayNode row on a ValueBar tied to an ArrayInspection. update(Object)
 * casts to Columns first, so a non-Columns argument fails with ClassCastException, and Columns
 * rows of other kinds set no value.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;

class ObjectSelectionHandler extends ValueBar {
  final ArrayInspection inspector;

  public ObjectSelectionHandler(ArrayInspection inspector) {
    this.inspector = inspector;
  }

  protected final void update(Columns set) {
    if (set == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (set instanceof ArrayNode) {
      setValue(((ArrayNode) set).getCount());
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

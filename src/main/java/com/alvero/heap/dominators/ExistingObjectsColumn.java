package com.alvero.heap.dominators;

import com.alvero.core.GarbageSnapshot;
import com.alvero.ui.ValueBar;

/**
 * Bar cell for a class row's existing object count, read from the model's counting map. Rows must
 * be GarbageSnapshot.
 */
class ExistingObjectsColumn extends ValueBar {
  final GarbageClassPanel view;
  final ClassTableModel classes;

  public ExistingObjectsColumn(ClassTableModel classes, GarbageClassPanel view) {
    this.classes = classes;
    this.view = view;
  }

  protected void setExistingCount(GarbageSnapshot clazz) {
    if (clazz == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    setValue(classes.existingCounts.get(clazz));
  }

  @Override
  protected void setRow(Object value) {
    if (value == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    setExistingCount((GarbageSnapshot) value);
  }
}

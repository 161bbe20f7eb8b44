package com.alvero.heap.dominators;

import com.alvero.deobfuscator.ClassName;
import com.alvero.ui.ValueBar;

/**
 * Bar cell for a class row's existing object count, read from the model's counting map. Rows must
 * be ClassName.
 */
class ExistingObjectsColumn extends ValueBar {
  final GarbageClassPanel view;
  final ClassTableModel classes;

  public ExistingObjectsColumn(ClassTableModel classes, GarbageClassPanel view) {
    this.classes = classes;
    this.view = view;
  }

  protected void setExistingCount(ClassName clazz) {
    if (clazz == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    setValue(classes.existingCounts.get(clazz));
  }

  @Override
  protected void update(Object value) {
    if (value == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    setExistingCount((ClassName) value);
  }
}

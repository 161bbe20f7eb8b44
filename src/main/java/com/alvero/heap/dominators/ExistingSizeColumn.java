package com.alvero.heap.dominators;

import com.alvero.deobfuscator.ClassName;
import com.alvero.ui.ValueBar;

/**
 * Bar cell for a class row's existing size, read from the shared model map. Rows must be
 * ClassName.
 */
class ExistingSizeColumn extends ValueBar {
  final GarbageClassPanel view;
  final ClassTableModel classes;

  public ExistingSizeColumn(ClassTableModel classes, GarbageClassPanel view) {
    this.classes = classes;
    this.view = view;
  }

  protected void setExistingSize(ClassName clazz) {
    if (clazz == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    setValue(classes.existingSizes.get(clazz));
  }

  @Override
  protected void update(Object value) {
    if (value == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    setExistingSize((ClassName) value);
  }
}

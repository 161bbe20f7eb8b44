/*
 * Bar cell for a class row's average GCed size, taken from the class model's average scaled by
 * ten. The caller supplies the format, and the model passes one that divides by 10.
 */
package com.alvero.heap.dominators;

import com.alvero.deobfuscator.ClassName;
import com.alvero.ui.ValueBar;
import com.alvero.ui.ValueFormat;

class AvgGcedSizeColumn extends ValueBar {
  final GarbageClassPanel view;
  final ClassTableModel classes;

  public AvgGcedSizeColumn(ClassTableModel classes, ValueFormat format, GarbageClassPanel view) {
    super(format);
    this.classes = classes;
    this.view = view;
  }

  protected void setAvgGcedSize(ClassName clazz) {
    if (clazz == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    setValue(classes.avgGcedSize(clazz));
  }

  @Override
  protected void update(Object value) {
    if (value == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    setAvgGcedSize((ClassName) value);
  }
}

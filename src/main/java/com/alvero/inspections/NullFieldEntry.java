/*
 * Holds one reported field: the class index, the field, and how many of the class's scanned
 * instances held null in it, out of the total. Percent and waste are derived on demand from those
 * counts.
 */
package com.alvero.inspections;

import com.alvero.deobfuscator.FieldName;
import com.alvero.heap.model.HeapSnapshot;

public final class NullFieldEntry {
  public final int classIndex;
  public final FieldName field;
  public final int nullCount;
  public final int instanceCount;

  public NullFieldEntry(int classIndex, FieldName field, int nullCount, int instanceCount) {
    if (field == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    this.classIndex = classIndex;
    this.field = field;
    this.nullCount = nullCount;
    this.instanceCount = instanceCount;
  }

  public int getPercent() {
    return NullFieldScanner.percent(nullCount, instanceCount);
  }

  public int getWaste(HeapSnapshot snapshot) {
    // Each null slot costs one pointer, so 1000 nulls with 8-byte pointers give 8000 bytes; the
    // product is computed in int.
    return nullCount * snapshot.getPointerSize();
  }

  public String getClassName(HeapSnapshot snapshot) {
    return snapshot.getClass(classIndex).getName();
  }
}

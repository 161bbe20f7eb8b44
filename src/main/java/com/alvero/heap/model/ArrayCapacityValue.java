/*
 * Reads a long capacity value from an object through the inherited field lookup, and tells whether
 * its "att" reference field is present and non-zero.
 */
package com.alvero.heap.model;

public class ArrayCapacityValue extends IndexedField {
  private final int attributeIndex;

  public ArrayCapacityValue(ClassDescriptor scope) {
    super("capacity", scope, "capacity");
    // Stays -1 when the class has no "att" field, so hasCapacityFlag returns false without reading
    // the snapshot.
    attributeIndex = scope.getFieldIndex("att");
  }

  public long getCapacity(HeapSnapshot snapshot, int id) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    long value = readLong(snapshot, id);
    return value;
  }

  public boolean hasCapacityFlag(HeapSnapshot snapshot, int id) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // References sit one slot past the field index, so index 2 reads slot 3.
    boolean result = attributeIndex != -1 && (snapshot.getReference(id, 1 + attributeIndex) != 0);
    return result;
  }

  @Override
  public String toText(HeapSnapshot snapshot, int id) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String result = super.toText(snapshot, id);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

}

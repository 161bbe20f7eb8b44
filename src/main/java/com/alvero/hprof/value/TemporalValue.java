/*
 * Base for date and time values that sort by the rebuilt value itself rather than its text. It
 * falls back to a fixed default, so every object has a non-null sort key.
 */
package com.alvero.hprof.value;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

public abstract class TemporalValue<T extends Comparable> extends ExpressionValue<T> {
  protected final T defaultValue;

  public TemporalValue(ClassDescriptor description, T defaultValue) {
    super(description);
    if (defaultValue == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.defaultValue = defaultValue;
  }
  @Override
  public T getComparable(HeapSnapshot snapshot, int objectId) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // getValue gives null when fields are missing or a value cannot be read.
    Comparable value = getValue(snapshot, objectId);
    if (value == null) {
      // For example, a LocalTime with a missing field sorts as LocalTime.MIN, ahead of every
      // readable time.
      value = defaultValue;
    }
    if (value == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return (T) value;
  }
}

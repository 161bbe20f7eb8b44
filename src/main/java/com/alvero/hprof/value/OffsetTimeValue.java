/*
 * Rebuilds an OffsetTime from an object's time and offset reference fields: OffsetValue reads both
 * referenced objects and passes them to combine, which pairs them here.
 */
package com.alvero.hprof.value;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

import java.time.LocalTime;
import java.time.OffsetTime;
import java.time.ZoneOffset;

public class OffsetTimeValue extends OffsetValue {
  public OffsetTimeValue(ClassDescriptor desc) {
    // The null marker selects OffsetValue's public constructor, and OffsetTime.MIN is the sort key
    // when nothing can be read.
    super(desc, "time", OffsetTime.MIN, (ConstructorMarker2) null);
  }

  public OffsetTime toOffsetTime(Comparable<?> value, ZoneOffset offset) {
    if (offset == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // A value that is not a LocalTime, including null, gives null.
    if (value instanceof LocalTime) {
      return OffsetTime.of((LocalTime) value, offset);
    }
    return null;
  }

  @Override
  public Comparable combine(Comparable value, ZoneOffset offset) {
    if (offset == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    return toOffsetTime(value, offset);
  }

  @Override
  public Object getValue(HeapSnapshot snapshot, int objectId) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return super.readWithOffset(snapshot, objectId);
  }
}

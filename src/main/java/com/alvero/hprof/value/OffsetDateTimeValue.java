/*
 * Rebuilds an OffsetDateTime from an object's dateTime and offset reference fields: OffsetValue
 * reads both referenced objects and hands them to combine, which pairs them here.
 */
package com.alvero.hprof.value;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

public class OffsetDateTimeValue extends OffsetValue {
  public OffsetDateTimeValue(ClassDescriptor desc) {
    // The null marker selects OffsetValue's public constructor, and OffsetDateTime.MIN is the sort
    // key when nothing can be read.
    super(desc, "dateTime", OffsetDateTime.MIN, (ConstructorMarker2) null);
  }

  public OffsetDateTime toOffsetDateTime(Comparable<?> value, ZoneOffset offset) {
    if (offset == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // A value that is not a LocalDateTime, including null, gives null.
    if (value instanceof LocalDateTime) {
      return OffsetDateTime.of((LocalDateTime) value, offset);
    }
    return null;
  }

  @Override
  public Comparable combine(Comparable value, ZoneOffset offset) {
    if (offset == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    return toOffsetDateTime(value, offset);
  }

  @Override
  public Object getValue(HeapSnapshot snapshot, int objectId) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return super.readWithOffset(snapshot, objectId);
  }
}

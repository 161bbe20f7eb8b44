/*
 * Holds the shared reading for values built from a local part and a ZoneOffset, each stored in a
 * reference field. readWithOffset follows both references and decodes each one through the
 * ExpressionValue of the referenced object's class. Pairing the two parts is left to the
 * subclass's combine. The public constructor is picked by a ConstructorMarker2 argument; it casts
 * the default to T and delegates to the private constructor.
 */
package com.alvero.hprof.value;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

import java.time.ZoneOffset;

public abstract class OffsetValue<T extends Comparable> extends TemporalValue {
  protected final int offsetIndex;

  protected final int valueIndex;

  private OffsetValue(ClassDescriptor desc, String valueField, T defaultValue) {
    super(desc, defaultValue);
    if (valueField == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (defaultValue == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    // These are reference field indexes, not primitive ones, and are -1 when the class lacks the
    // field.
    offsetIndex = desc.findReferenceFieldIndex("offset");
    valueIndex = desc.findReferenceFieldIndex(valueField);
  }

  public abstract T combine(Comparable<?> value, ZoneOffset offset);

  public T readWithOffset(HeapSnapshot snapshot, int objectId) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (offsetIndex == -1 || valueIndex == -1) {
      return null;
    }
    // References are read at field index + 1; for example, offsetIndex 0 reads reference slot 1.
    // ZonedDateTimeValue uses the same shift.
    int offsetRef = snapshot.getReference(objectId, offsetIndex + 1);
    int valueRef = snapshot.getReference(objectId, valueIndex + 1);
    ZoneOffset offset = ExpressionValue.readAs(snapshot, offsetRef, ZoneOffset.class);
    // Without an offset, the local part is not read at all.
    if (offset == null) {
      return null;
    }
    // The local part may come back null; combine then decides the result, and both subclasses here
    // return null for it.
    Comparable value = ExpressionValue.readAs(snapshot, valueRef, Comparable.class);
    return combine(value, offset);
  }

  @Override
  public Object getValue(HeapSnapshot snapshot, int objectId) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return readWithOffset(snapshot, objectId);
  }

  public OffsetValue(ClassDescriptor desc, String valueField, Comparable defaultValue, ConstructorMarker2 marker) {
    this(desc, valueField, (T) defaultValue);
  }
}

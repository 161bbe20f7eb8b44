/*
 * Rebuilds a LocalTime from a heap object's hour, minute, second and nano primitive fields;
 * through TemporalValue, unreadable objects sort as LocalTime.MIN.
 */
package com.alvero.hprof.value;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

import java.time.LocalTime;

public class LocalTimeValue extends TemporalValue {
  protected final int nanoIndex;

  protected final int secondIndex;

  protected final int minuteIndex;

  protected final int hourIndex;

  /**
   * Field indexes are looked up once per class, and -1 marks a field that was not found.
   */
  public LocalTimeValue(ClassDescriptor description) {
    super(description, LocalTime.MIN);
    nanoIndex = description.findFieldIndex("nano");
    secondIndex = description.findFieldIndex("second");
    minuteIndex = description.findFieldIndex("minute");
    hourIndex = description.findFieldIndex("hour");
  }

  public LocalTime toLocalTime(HeapSnapshot snapshot, int objectId) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Any missing field gives null rather than a partial time.
    if (hourIndex == -1 || minuteIndex == -1 || secondIndex == -1 || nanoIndex == -1) {
      return null;
    }
    int nano = (int) snapshot.readPrimitiveField(objectId, nanoIndex);
    // Raw field values come back as long. Hour, minute and second are narrowed to byte and nano to
    // int, then LocalTime.of checks their ranges and throws on values such as hour 24.
    byte second = (byte) snapshot.readPrimitiveField(objectId, secondIndex);
    byte minute = (byte) snapshot.readPrimitiveField(objectId, minuteIndex);
    byte hour = (byte) snapshot.readPrimitiveField(objectId, hourIndex);
    return LocalTime.of(hour, minute, second, nano);
  }

  @Override
  public Object getValue(HeapSnapshot snapshot, int objectId) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return toLocalTime(snapshot, objectId);
  }
}

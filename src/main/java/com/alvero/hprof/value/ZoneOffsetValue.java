/*
 * Rebuilds a ZoneOffset from a heap object's totalSeconds int field; unreadable objects sort as
 * ZoneOffset.MIN.
 */
package com.alvero.hprof.value;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

import java.time.ZoneOffset;

public class ZoneOffsetValue extends TemporalValue {
  private final int totalSecondsIndex;

  public ZoneOffsetValue(ClassDescriptor description) {
    super(description, ZoneOffset.MIN);
    totalSecondsIndex = description.findFieldIndex("totalSeconds");
  }

  public ZoneOffset toZoneOffset(HeapSnapshot snapshot, int objectId) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // A class without a totalSeconds field gives null, so the default is used for sorting.
    if (totalSecondsIndex == -1) {
      return null;
    }
    int seconds = (int) snapshot.readPrimitiveField(objectId, totalSecondsIndex);
    // ofTotalSeconds throws outside plus or minus 18 hours; for example, 64800 is accepted but
    // 64801 is not.
    return ZoneOffset.ofTotalSeconds(seconds);
  }

  @Override
  public Object getValue(HeapSnapshot snapshot, int objectId) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return toZoneOffset(snapshot, objectId);
  }
}

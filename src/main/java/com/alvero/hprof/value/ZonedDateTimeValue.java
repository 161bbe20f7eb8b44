/*
 * Rebuilds a ZonedDateTime from three reference fields: a zone id string, an offset and a local
 * date-time. The zone string is tried first. When it is absent or ZoneId.of rejects it, the offset
 * object serves as the zone instead. Unreadable objects sort as LocalDateTime.MIN at offset MIN.
 */
package com.alvero.hprof.value;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

public class ZonedDateTimeValue extends TemporalValue {
  protected final int offsetIndex;

  protected final int dateTimeIndex;

  protected final int zoneIndex;

  public ZonedDateTimeValue(ClassDescriptor description) {
    super(description, ZonedDateTime.of(LocalDateTime.MIN, ZoneOffset.MIN));
    offsetIndex = description.findReferenceFieldIndex("offset");
    dateTimeIndex = description.findReferenceFieldIndex("dateTime");
    zoneIndex = description.findReferenceFieldIndex("zone");
  }

  public ZonedDateTime toZonedDateTime(HeapSnapshot snapshot, int objectId) {
    ZoneId zone = null;
    LocalDateTime dateTime = null;
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (offsetIndex == -1 || dateTimeIndex == -1 || zoneIndex == -1) {
      return null;
    }
    // References are read at field index + 1, as in OffsetValue.
    int zoneRef = snapshot.getReference(objectId, zoneIndex + 1);
    // The zone field yields a string only when the referenced object's class decodes to a String
    // through readAs.
    String zoneId = ExpressionValue.readAs(snapshot, zoneRef, String.class);
    try {
      // Any failure of ZoneId.of, such as an unknown region id, is swallowed and leaves zone null,
      // so the offset fallback runs.
      zone = zoneId != null ? ZoneId.of(zoneId) : null;
    } catch (Throwable ignored) {
    }
    if (zone == null) {
      int offsetRef = snapshot.getReference(objectId, offsetIndex + 1);
      // A ZoneOffset is itself a ZoneId, so it can stand in for the region directly.
      zone = ExpressionValue.readAs(snapshot, offsetRef, ZoneOffset.class);
    }
    int dateTimeRef = snapshot.getReference(objectId, dateTimeIndex + 1);
    dateTime = ExpressionValue.readAs(snapshot, dateTimeRef, LocalDateTime.class);
    // Either part missing gives null, and no partial value is built.
    if (zone == null || dateTime == null) {
      return null;
    }
    return ZonedDateTime.of(dateTime, zone);
  }

  @Override
  public Object getValue(HeapSnapshot snapshot, int objectId) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return toZonedDateTime(snapshot, objectId);
  }
}

/*
 * Reads a UUID from the 16 raw bytes of a heap object, taking the first eight, high byte first, as
 * the most significant half and the last eight as the least.
 */
package com.alvero.heap.model;

import com.alvero.hprof.value.TemporalValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.UUID;

class UuidValue extends TemporalValue {
  protected UuidValue(ClassDescriptor clazz) {
    super(clazz, new UUID(0, 0));
  }

  @Nullable
  public UUID readUuid(@NotNull HeapSnapshot snapshot, int valueId) {
    byte[] bytes = snapshot.readBytes(valueId, false);
    // No bytes gives the all-zero UUID passed to the superclass; any length but 16 gives null.
    if (bytes == null) {
      return (UUID) defaultValue;
    }
    if (bytes.length != 16) {
      return null;
    }
    long mostSigBits = 0;
    for (int i = 0; i < 8; i++) {
      mostSigBits = mostSigBits << 8 | (bytes[i] & 0xff);
    }

    long leastSigBits = 0;
    for (int i = 8; i < 16; i++) {
      leastSigBits = leastSigBits << 8 | (bytes[i] & 0xff);
    }
    return new UUID(mostSigBits, leastSigBits);
  }

  @Override
  @Nullable
  public Object getValue(@NotNull HeapSnapshot snapshot, int valueId) {
    return readUuid(snapshot, valueId);
  }
}

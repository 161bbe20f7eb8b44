/*
 * Builds a java.util.UUID from an object in the snapshot. The constructor resolves the indexes of
 * the two long fields from the class descriptor once. Every later read uses those indexes with
 * readPrimitiveField on the given object id.
 */
package com.alvero.heap.model;

import com.alvero.hprof.value.TemporalValue;

import java.util.UUID;

/**
 * Reads a java.util.UUID from its mostSigBits and leastSigBits fields.
 */
class UuidFieldsValue extends TemporalValue {

  private final int mostSigBitsIndex;
  private final int leastSigBitsIndex;

  protected UuidFieldsValue(final ClassDescriptor descriptor) {
    // A zero UUID is handed to TemporalValue's constructor.
    super(descriptor, new UUID(0, 0));
    // An index of -1 is what getUuid treats as an absent field, checked before any read.
    mostSigBitsIndex = descriptor.findFieldIndex("mostSigBits");
    leastSigBitsIndex = descriptor.findFieldIndex("leastSigBits");
  }

  public UUID getUuid(HeapSnapshot snapshot, int id) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // If either field is missing, the result is null, and getValue passes that null on.
    if (mostSigBitsIndex == -1 || leastSigBitsIndex == -1) {
      return null;
    }
    // Primitive fields are read at their plain field index, without the plus one used for
    // references.
    long mostSigBits = snapshot.readPrimitiveField(id, mostSigBitsIndex);
    long leastSigBits = snapshot.readPrimitiveField(id, leastSigBitsIndex);
    return new UUID(mostSigBits, leastSigBits);
  }

  @Override
  public Object getValue(HeapSnapshot snapshot, int id) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The snapshot check above has already run, so getUuid's repeat of that check cannot fail on
    // this path.
    return getUuid(snapshot, id);
  }

}

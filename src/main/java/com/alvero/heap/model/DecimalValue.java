/*
 * Rebuilds a BigDecimal from a heap object as an unscaled value plus a scale, supporting two field
 * layouts picked in the constructor. A small unscaled value is read from a long field; a large one
 * lives in a referenced big-integer object whose own adapter decodes it. Results go through the
 * snapshot's number cache, and toText formats them with it.
 */
package com.alvero.heap.model;

import com.alvero.ui.RichLabel;
import org.jetbrains.annotations.NotNull;

import java.math.BigDecimal;
import java.math.BigInteger;

final class DecimalValue extends ValueAdapter {
  private final int intCompactIndex;
  private final int intValIndex;
  private final int scaleIndex;

  protected DecimalValue(ClassDescriptor view) {
    super(view);

    int intValIndex = view.getReferenceFieldIndex("intVal");
    if (intValIndex != -1) {
      this.intCompactIndex = view.getPrimitiveFieldIndex("intCompact");
      this.intValIndex = intValIndex;
      this.scaleIndex = view.getPrimitiveFieldIndex("scale");
    }
    else {
      // alternative field layout
      this.intCompactIndex = view.getPrimitiveFieldIndex("laside");
      this.intValIndex = view.getReferenceFieldIndex("bi");
      this.scaleIndex = view.findFieldIndex("cachedScale", "scale");
    }
  }

  @Override
  public void write(@NotNull RichLabel label, @NotNull HeapSnapshot snapshot, int valueId) {
    writeField(label, toText(snapshot, valueId));
  }

  @NotNull
  public BigDecimal getDecimal(@NotNull HeapSnapshot snapshot, int valueId) {
    BigDecimal result = computeDecimal(snapshot, valueId);
    return result;
  }

  @Override
  @NotNull
  public String toText(@NotNull HeapSnapshot snapshot, int valueId) {
    String result = snapshot.referenceIndex.formatNumber(valueId, computeDecimal(snapshot, valueId));
    return result;
  }

  @NotNull
  private BigDecimal computeDecimal(@NotNull HeapSnapshot snapshot, int valueId) {
    // Any missing field gives zero instead of reading at index -1.
    if (intCompactIndex == -1 || scaleIndex == -1 || intValIndex == -1) {
      BigDecimal result = BigDecimal.ZERO;
      return result;
    }

    NumberCache numberCache = snapshot.referenceIndex;
    BigDecimal cached = numberCache.getBigDecimal(valueId);
    if (cached != null) {
      return cached;
    }

    long intCompact = snapshot.readPrimitiveField(valueId, intCompactIndex);

    int scale = (int) snapshot.readPrimitiveField(valueId, scaleIndex);
    int intVal = snapshot.getReference(valueId, 1 + intValIndex);

    // A null reference (0) means the value fits the long field; e.g. intCompact 12345 with scale 2
    // gives 123.45. This path does not store the result in the cache.
    if (intVal == 0) {
      BigDecimal result = intCompact == 0 ? BigDecimal.ZERO : new BigDecimal(BigInteger.valueOf(intCompact), scale);
      return result;
    }

    // The adapter of the first referenced object's class is kept in unscaledValue and reused for
    // every later object of this type; if that class has no big-integer adapter the result is
    // zero.
    if (unscaledValue == null) {
      ClassDescriptor intValClass = snapshot.getClassOfObject(intVal);
      ValueAdapter adapter = intValClass.getAnnotations();
      if (!(adapter instanceof BigIntegerValue)) {
        BigDecimal result = BigDecimal.ZERO;
        return result;
      }
      unscaledValue = (BigIntegerValue) adapter;
    }

    BigInteger bigInteger = unscaledValue.computeBigInteger(snapshot, intVal);
    // A zero unscaled value returns BigDecimal.ZERO, dropping the scale, so 0.00 shows as 0.
    BigDecimal result = numberCache.putNumber(valueId, bigInteger.equals(BigInteger.ZERO) ? BigDecimal.ZERO : new BigDecimal(bigInteger, scale));
    return result;
  }

  @Override
  @NotNull
  public Comparable getComparable(@NotNull HeapSnapshot snapshot, int valueId) {
    BigDecimal result = getDecimal(snapshot, valueId);
    return result;
  }

  BigIntegerValue unscaledValue;
}

/*
 * Rebuilds a decimal from a 96-bit integer split into hi, mid and lo int fields, plus a flags
 * field holding the sign and scale. computeBigDecimal does the decoding and caches the result in
 * the snapshot's number cache; toText formats it with that cache, and write colors text containing
 * "Exception" as an error.
 */
package com.alvero.heap.model;

import com.alvero.ui.RichLabel;
import com.alvero.ui.StyledColor;
import org.jetbrains.annotations.NotNull;

import java.math.BigDecimal;
import java.math.BigInteger;

class LegacyDecimalValue extends ValueAdapter {
  final int lowIndex;
  final int midIndex;
  final int highIndex;
  final int flagsIndex;

  protected LegacyDecimalValue(ClassDescriptor view) {
    super(view);
    this.lowIndex = view.getPrimitiveFieldIndex("lo");
    this.midIndex = view.getPrimitiveFieldIndex("mid");
    this.highIndex = view.getPrimitiveFieldIndex("hi");
    this.flagsIndex = view.getPrimitiveFieldIndex("flags");
  }

  @Override
  public void write(@NotNull RichLabel label, @NotNull HeapSnapshot snapshot, int valueId) {
    writeEquals(label);
    String text = toText(snapshot, valueId);
    label.append(text, text.contains("Exception") ? StyledColor.error : StyledColor.plain);
  }

  @NotNull
  public BigDecimal getBigDecimal(@NotNull HeapSnapshot snapshot, int valueId) {
    BigDecimal result = computeBigDecimal(snapshot, valueId);
    return result;
  }

  @Override
  @NotNull
  public String toText(@NotNull HeapSnapshot snapshot, int valueId) {
    String result = snapshot.referenceIndex.formatNumber(valueId, computeBigDecimal(snapshot, valueId));
    return result;
  }

  @NotNull
  private BigDecimal computeBigDecimal(@NotNull HeapSnapshot snapshot, int valueId) {
    // If any of the four fields is missing the value is zero, uncached.
    if (lowIndex == -1 || midIndex == -1 || highIndex == -1 || flagsIndex == -1) {
      BigDecimal result = BigDecimal.ZERO;
      return result;
    }

    NumberCache numberCache = snapshot.referenceIndex;
    BigDecimal cached = numberCache.getBigDecimal(valueId);
    if (cached != null) {
      return cached;
    }
    int hi = (int) snapshot.readPrimitiveField(valueId, highIndex);
    int mid = (int) snapshot.readPrimitiveField(valueId, midIndex);
    int lo = (int) snapshot.readPrimitiveField(valueId, lowIndex);
    // All-zero parts go to the cache as plain zero, skipping the byte work.
    if (hi == 0 && lo == 0 && mid == 0) {
      BigDecimal result = numberCache.putNumber(valueId, BigDecimal.ZERO);
      return result;
    }
    int[] digits = { hi, mid, lo };

    // Writes hi, mid, lo as a 12-byte big-endian magnitude, each int most significant byte first;
    // masking with 0xFF keeps each part unsigned, so lo = -1 adds 4294967295 rather than
    // subtracting.
    byte[] bytes = new byte[digits.length * 4];
    for (int i = 0; i < digits.length; i++) {
      bytes[i * 4 + 3] = (byte) (digits[i] & 0xFF);
      bytes[i * 4 + 2] = (byte) (digits[i] >> 8 & 0xFF);
      bytes[i * 4 + 1] = (byte) (digits[i] >> 16 & 0xFF);
      bytes[i * 4 + 0] = (byte) (digits[i] >> 24 & 0xFF);
    }

    int flags = (int) snapshot.readPrimitiveField(valueId, flagsIndex);
    // Bit 31 of flags is the sign and bits 16 to 23 are the scale. E.g. lo 12345 with flags
    // 0x00020000 gives 123.45, and with 0x80020000 gives -123.45.
    int signum = (flags & 1 << 31) != 0 ? -1 : 1;
    int scale = (flags >> 16) & 0xFF;
    BigDecimal result = numberCache.putNumber(valueId, new BigDecimal(new BigInteger(signum, bytes), scale));
    return result;
  }

  @Override
  @NotNull
  public Comparable getComparable(@NotNull HeapSnapshot snapshot, int valueId) {
    BigDecimal result = getBigDecimal(snapshot, valueId);
    return result;
  }
}

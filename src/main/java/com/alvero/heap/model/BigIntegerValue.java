/*
 * Rebuilds a BigInteger from a heap object's sign field and its int magnitude array, supporting
 * two field layouts chosen once in the constructor. computeBigInteger does the work and stores
 * each result in the snapshot's number cache, so getBigInteger, toText and getComparable all go
 * through it. toText then hands the value to the cache's formatter, and write colors that text as
 * an error when it contains "Exception".
 */
package com.alvero.heap.model;

import com.alvero.ui.RichLabel;
import com.alvero.ui.StyledColor;
import org.jetbrains.annotations.NotNull;

import java.math.BigInteger;

final class BigIntegerValue extends ValueAdapter {
  private final int magIndex;
  private final int signumIndex;
  private final boolean reversed;

  protected BigIntegerValue(ClassDescriptor view) {
    super(view);
    // A missing mag field (-1) switches to the digits/sign layout, whose int groups are stored in
    // the opposite order and so are flagged as reversed.
    int magIndex = view.getReferenceFieldIndex("mag");
    if (magIndex != -1) {
      this.magIndex = magIndex;
      signumIndex = view.getPrimitiveFieldIndex("signum");
      reversed = false;
    }
    else {
      reversed = true;
      this.magIndex = view.getReferenceFieldIndex("digits");
      signumIndex = view.getPrimitiveFieldIndex("sign");
    }
  }

  @Override
  public void write(@NotNull RichLabel label, @NotNull HeapSnapshot snapshot, int valueId) {
    writeEquals(label);
    String text = toText(snapshot, valueId);
    label.append(text, text.contains("Exception") ? StyledColor.error : StyledColor.plain);
  }

  @NotNull
  public BigInteger getBigInteger(@NotNull HeapSnapshot snapshot, int valueId) {
    BigInteger result = computeBigInteger(snapshot, valueId);
    return result;
  }

  @Override
  @NotNull
  public String toText(@NotNull HeapSnapshot snapshot, int valueId) {
    String result = snapshot.referenceIndex.formatNumber(valueId, computeBigInteger(snapshot, valueId));
    return result;
  }

  @NotNull
  public BigInteger computeBigInteger(@NotNull HeapSnapshot snapshot, int valueId) {
    if (magIndex == -1 || signumIndex == -1) {
      BigInteger result = BigInteger.ZERO;
      return result;
    }

    NumberCache numberCache = snapshot.referenceIndex;
    BigInteger cached = numberCache.getBigInteger(valueId);
    if (cached != null) {
      return cached;
    }
    int signum = (int) snapshot.readPrimitiveField(valueId, signumIndex);
    byte[] magBytes = snapshot.readBytes(snapshot.getReference(valueId, 1 + magIndex), false);
    if (magBytes == null || magBytes.length == 0 || magBytes.length % 4 != 0) {
      BigInteger result = numberCache.putNumber(valueId, BigInteger.ZERO);
      return result;
    }
    byte[] bytes = new byte[magBytes.length];
    // Swaps each 4-byte group into the big-endian order BigInteger expects, treating the source as
    // low byte first; in the reversed layout group i also moves to the mirrored position. E.g. mag
    // bytes 01 00 00 00 become 00 00 00 01, a magnitude of 1.
    for (int i = 0; i < magBytes.length; i += 4) {
      int p = reversed ? magBytes.length - 4 - i : i;
      bytes[p] = magBytes[i + 3];
      bytes[p + 1] = magBytes[i + 2];
      bytes[p + 2] = magBytes[i + 1];
      bytes[p + 3] = magBytes[i];
    }
    BigInteger result = numberCache.putNumber(valueId, new BigInteger(signum, bytes));
    return result;
  }

  @Override
  @NotNull
  public Comparable getComparable(@NotNull HeapSnapshot snapshot, int valueId) {
    BigInteger result = getBigInteger(snapshot, valueId);
    return result;
  }
}

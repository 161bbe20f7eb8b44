/*
 * A fixed-size set of int indices stored as bits in 32-bit words, with bulk operations that
 * combine markers of the same identifier and capacity. The number of set bits is cached in
 * cardinality, where -1 means stale: each mutator either updates it or sets -1, and count()
 * recomputes it lazily from a 16-bit lookup table. Bit 0 and the bits from capacity to the end of
 * the last word are padding, which invert, assignComplement and subtract clear again so counts and
 * iteration see only valid indices. BitIterator reads the words directly.
 */
package com.alvero.snapshot;

import com.alvero.util.Asserts;

import java.util.Arrays;
import java.util.Objects;

public class BitSetMarker {
  public static final boolean DEBUG = false;
  public static final int FIRST_INDEX = 1;

  /**
   * Entry i holds the number of set bits in the low 16 bits of i, filled by the static
   * initializer.
   */
  private static final int[] BIT_COUNTS = new int[0x10000];
  /**
   * After writing to this array directly, call invalidateCount() or invalidate(), because
   * clearAll() and intersect() trust a cached zero count.
   */
  public final int[] words;

  /**
   * Set bit count, or -1 when it must be recomputed.
   */
  protected int cardinality;
  int version;
  private final String identifier;
  /** Number of indices is one less than capacity (valid indices are in range [FIRST_INDEX, capacity)) */
  private final int capacity;

  public BitSetMarker(final String identifier, final int numberOfIndices) {
    if (identifier == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (numberOfIndices < 0) {
      Asserts.fail();
    }
    cardinality = 0;
    this.identifier = identifier;
    capacity = numberOfIndices;
    // Word count is capacity/32 rounded up: capacity 33 needs 2 words.
    int h = numberOfIndices / 32;
    if (numberOfIndices % 32 > 0) {
      h++;
    }
    words = new int[h];
  }

  /** Number of indices is one less than capacity (valid indices are in range [FIRST_INDEX, capacity)) */
  public final int getCapacity() {
    return capacity;
  }

  /**
   * Number of indices marked as 'true'
   */
  public final int count() {
    if (cardinality < 0) {
      int n = 0;
      int[] bitCounts = BIT_COUNTS;
      // Each word is counted in two 16-bit halves; 0x00030001 gives 1 + 2 = 3. The mask after the
      // arithmetic shift drops the sign-extended bits.
      for (int i = 0, h = words.length; i < h; i++) {
        int k = words[i];
        n += bitCounts[k & 0xFFFF];
        k >>= 16;
        n += bitCounts[k & 0xFFFF];
      }
      cardinality = n;
    }
    return cardinality;
  }

  public final boolean isEmpty() {
    return count() == 0;
  }

  public final boolean isFull() {
    // Full means every index in [FIRST_INDEX, capacity) is set, which is capacity - 1 bits.
    return count() == getCapacity() - FIRST_INDEX;
  }

  public final boolean get(final int index) {
    if (index < FIRST_INDEX || index >= capacity) {
      throw new IllegalArgumentException("wrong index: " + index + " capacity: " + capacity);
    }
    // Index 37 is bit 5 of word 1.
    return (words[index >> 5] & (1 << (index & 0x1F))) != 0;
  }

  /** Similar to {@link #get(int)} but if {@code index} is out of bounds then this method returns {@code false} instead of throwing exception. */
  public final boolean isSet(final int index) {
    if (index < FIRST_INDEX || index >= capacity) {
      return false;
    }
    return (words[index >> 5] & (1 << (index & 0x1F))) != 0;
  }

  public final void set(final int index) {
    if (index < FIRST_INDEX || index >= capacity) {
      throw new IllegalArgumentException("wrong index: " + index + " capacity: " + capacity);
    }
    // Marked stale rather than incremented, since the bit may already be set.
    cardinality = -1;
    words[index >> 5] |= (1 << (index & 0x1F));
  }

  public final void setNonZero(final int index) {
    // Index 0 is skipped silently instead of being rejected by set().
    if (index != 0) {
      set(index);
    }
  }

  public final void setAll(final int[] indices) {
    if (indices == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    for (int index : indices) {
      set(index);
    }
  }

  public final void setPrefix(final int[] indices, final int prefixLength) {
    if (indices == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Only the first prefixLength entries are used; a prefixLength beyond the array length throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < prefixLength; i++) {
      set(indices[i]);
    }
  }

  public final void setAllNonZero(final int[] indices) {
    if (indices == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    for (int index : indices) {
      setNonZero(index);
    }
  }

  public final void clear(final int index) {
    if (index < FIRST_INDEX || index >= capacity) {
      throw new IllegalArgumentException("wrong index: " + index);
    }
    cardinality = -1;
    clearBit(index);
  }

  private void clearBit(final int index) {
    words[index >> 5] &= (~(1 << (index & 0x1F)));
  }

  public final void clearAll() {
    // A cached zero count means the words are already zero, so the fill is skipped.
    if (cardinality == 0) return;
    cardinality = 0;
    Arrays.fill(words, 0);
  }

  public final void reset() {
    // Clearing and then inverting sets every valid index, while invert() keeps the padding clear.
    clearAll();
    invert();
  }

  public final void intersect(final BitSetMarker other) {
    if (other == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (other == this) return;
    checkCompatible(other);
    // An empty set stays empty under intersection, so the word loop is skipped.
    if (cardinality == 0) return;

    cardinality = -1;
    for (int i = 0, words1Length = words.length; i < words1Length; i++) {
      words[i] &= other.words[i];
    }
  }

  public final void union(final BitSetMarker other) {
    if (other == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (other == this) return;
    checkCompatible(other);

    cardinality = -1;
    for (int i = 0, words1Length = words.length; i < words1Length; i++) {
      words[i] |= other.words[i];
    }
  }

  public final void subtract(final BitSetMarker other) {
    if (other == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    checkCompatible(other);

    cardinality = -1;
    for (int i = 0, words1Length = words.length; i < words1Length; i++) {
      words[i] &= ~other.words[i];
    }
    clearPadding();
  }

  public final void invert() {
    cardinality = -1;
    for (int i = 0, words1Length = words.length; i < words1Length; i++) {
      words[i] = ~words[i];
    }
    // Inversion turns on bit 0 and the bits past capacity; with capacity 40 and 64 word bits, bit
    // 0 and bits 40 to 63 are cleared again here.
    clearPadding();
  }

  public final void assignComplement(final BitSetMarker complementsTo) {
    if (complementsTo == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    checkCompatible(complementsTo);
    cardinality = -1;
    for (int i = 0, words1Length = words.length; i < words1Length; i++) {
      words[i] = ~complementsTo.words[i];
    }
    clearPadding();
  }

  public final void copyFrom(final BitSetMarker other) {
    if (other == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (other == this) return;
    checkCompatible(other);
    System.arraycopy(other.words, 0, words, 0, words.length);
    // The cached count is copied with the words, including a stale -1.
    cardinality = other.cardinality;
  }

  private void clearPadding() {
    for (int i = 0; i < FIRST_INDEX; i++) {
      clearBit(i);
    }
    for (int i = capacity; i < words.length * 32; i++) {
      clearBit(i);
    }
  }

  public final BitIterator iterator() {
    return new BitIterator(this);
  }

  /** Returns the first set index, or {@link Integer#MIN_VALUE} if no bits are set */
  public final int countSetBits() {
    BitIterator it = iterator();
    it.advance();
    return it.getCurrent();
  }

  public final String getIdentifier() {
    final String result = identifier;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public final void invalidateCount() {
    cardinality = -1;
  }

  public final void invalidate() {
    invalidateCount();
    clearPadding();
  }

  /**
   * The array is sized from count() and filled by the iterator, so entries come out in ascending
   * order.
   */
  public final int[] toArray() {
    final int n = count();
    final int[] result = new int[n];
    int k = 0;
    BitIterator it = iterator();
    while (it.advance()) {
      result[k++] = it.getCurrent();
    }
    return result;
  }

  static {
    for (int i = 0; i < BIT_COUNTS.length; i++) {
      int n = 0;
      if ((i & 0x00000001) != 0) n++;
      if ((i & 0x00000002) != 0) n++;
      if ((i & 0x00000004) != 0) n++;
      if ((i & 0x00000008) != 0) n++;
      if ((i & 0x00000010) != 0) n++;
      if ((i & 0x00000020) != 0) n++;
      if ((i & 0x00000040) != 0) n++;
      if ((i & 0x00000080) != 0) n++;
      if ((i & 0x00000100) != 0) n++;
      if ((i & 0x00000200) != 0) n++;
      if ((i & 0x00000400) != 0) n++;
      if ((i & 0x00000800) != 0) n++;
      if ((i & 0x00001000) != 0) n++;
      if ((i & 0x00002000) != 0) n++;
      if ((i & 0x00004000) != 0) n++;
      if ((i & 0x00008000) != 0) n++;
      BIT_COUNTS[i] = n;
    }
  }

  private void checkCompatible(final BitSetMarker other) {
    if (other == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Markers with different identifiers cannot be combined, even when their capacities are equal.
    if (!Objects.equals(other.identifier, identifier)) {
      throw new IllegalArgumentException("other marker's identifier (" + other.identifier + ") differs from this marker's identifier (" + identifier + ")");
    }
    if (other.capacity != capacity) {
      throw new IllegalArgumentException("other marker's capacity (" + other.capacity + ") differs from this marker's capacity (" + capacity + ")");
    }
  }

  @Override
  public final boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof BitSetMarker)) {
      return false;
    }
    BitSetMarker other = (BitSetMarker)obj;
    if (capacity != other.capacity) {
      return false;
    }
    if (!identifier.equals(other.identifier)) {
      return false;
    }
    if (!Arrays.equals(words, other.words)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // The hash ignores the bits, which keeps it consistent with equals() while the contents
    // change.
    return 29 * identifier.hashCode() + capacity;
  }

  public static String newStandaloneIdentifier() {
    // The prefix keeps this distinct from MarkerPool identifiers, which start with a hash code
    // followed by "; ".
    final String result = "standalone_marker_" + System.currentTimeMillis() + "_" + new Object().hashCode();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
}

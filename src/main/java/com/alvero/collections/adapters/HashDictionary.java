/*
 * Adapts a hash dictionary laid out as a buckets array, an entries array and count and freeCount
 * fields. select enumerates entries in reverse through DictionaryEntryIterator, and collectHashes
 * returns the chain length of each bucket that holds a valid start index. Entry field offsets are
 * resolved lazily from the class of entries[0] and cached in package-visible fields that the
 * iterator reads, so later dictionaries are assumed to share that entry class.
 */
package com.alvero.collections.adapters;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HashDictionary extends LookupIndex {
  private final int bucketsOffset;
  private final int countOffset;
  private final int entriesOffset;
  /**
   * These stay 0 until resolveEntryFields runs; select checks them for negative values before
   * creating an iterator.
   */
  int hashCodeOffset;
  int keyOffset;
  private int nextOffset;
  int valueOffset;
  private boolean resolved;
  private final int freeCountOffset;

  public HashDictionary(com.alvero.heap.model.@NotNull ClassDescriptor descriptor) {
    bucketsOffset = descriptor.findReferenceOffset("buckets");
    countOffset = descriptor.findPrimitiveOffset("count");
    entriesOffset = descriptor.findReferenceOffset("entries");
    freeCountOffset = descriptor.findPrimitiveOffset("freeCount");
  }

  private void resolveEntryFields(com.alvero.heap.model.@NotNull HeapSnapshot heap, int entryValue) {
    // The flag is set before the lookups, so a failed lookup is permanent for this adapter.
    if (this.resolved) return;

    if (entryValue == 0) {
      Asserts.fail();
    }

    this.resolved = true;
    ClassDescriptor descriptor = heap.getClassOfObject(entryValue);

    this.hashCodeOffset = descriptor.findPrimitiveOffset("hashCode");
    this.keyOffset = descriptor.findReferenceOffset("key");
    this.nextOffset = descriptor.findPrimitiveOffset("next");
    this.valueOffset = descriptor.findReferenceOffset("value");
  }

  @Override
  public int getSize(com.alvero.heap.model.@NotNull HeapSnapshot heap, int object) {
    if (this.countOffset < 0 || this.freeCountOffset < 0) return -1;
    long count = heap.readPrimitiveField(object, this.countOffset);
    long freeCount = heap.readPrimitiveField(object, this.freeCountOffset);
    // Example: count 10 and freeCount 3 give a size of 7.
    return (int)(count-freeCount);
  }

  /**
   * Returns the array's total length as an int, or 0 when it exceeds Integer.MAX_VALUE, so callers
   * then treat the array as empty.
   */
  private static int readClampedInt(com.alvero.heap.model.@NotNull HeapSnapshot heap, int value) {
    long length = heap.getArrayLengthTotal(value);
    return length > Integer.MAX_VALUE
      ? 0 : (int)length;
  }

  @NotNull
  @Override public RangeCursor select(com.alvero.heap.model.@NotNull HeapSnapshot heap, int object) {
    if (countOffset < 0 || entriesOffset < 0) return EMPTY_RANGE;
    int count = (int)heap.readPrimitiveField(object, countOffset);
    int entriesValue = heap.getReference(object, entriesOffset+1);
    if (entriesValue == 0 || count == 0) {
      return EMPTY_RANGE;
    }

    // Clamps count to the entries array length so the iterator never indexes past it; count 12
    // with 8 entries scans indices 7 down to 0.
    count = Math.min(count, readClampedInt(heap, entriesValue));
    if (count == 0) return EMPTY_RANGE;

    // entries[0]'s class supplies the entry layout, so a null first slot yields nothing even if
    // later slots hold entries.
    int first = heap.getReference(entriesValue, 1);
    if (first == 0) return EMPTY_RANGE;
    this.resolveEntryFields(heap, first);
    if (hashCodeOffset < 0 || keyOffset < 0 || valueOffset < 0) return EMPTY_RANGE;

    return new DictionaryEntryIterator(this, count, heap, entriesValue);
  }

  @Nullable
  @Override
  public IntArrayValue collectHashes(com.alvero.heap.model.@NotNull HeapSnapshot heap, int object) {
    if (entriesOffset < 0 || bucketsOffset < 0) return null;
    int entriesValue = heap.getReference(object, entriesOffset+1);
    int bucketsValue = heap.getReference(object, bucketsOffset+1);
    if (entriesValue == 0 || bucketsValue == 0) return null;

    long capacity = heap.getArrayLengthTotal(bucketsValue);
    int count = readClampedInt(heap, entriesValue);
    if (capacity == 0 || count == 0) return null;

    int first = heap.getReference(entriesValue, 1);
    if (first == 0) return null;
    this.resolveEntryFields(heap, first);
    if (nextOffset < 0) return null;

    // collect the entry index each bucket starts at, then replace it by the length of its chain
    IntArrayValue histogram = new IntArrayValue();
    heap.forEachValue(bucketsValue, (value, bucketIndex) -> {
      // Bucket values are used directly as entry indices; values outside [0, count) are treated as
      // empty buckets.
      if (value < 0 || value >= count) return;
      histogram.add((int)value);
    }, 0L, capacity);
    if (histogram.isEmpty()) return null;

    final int finalCount = count;
    final int finalEntriesValue = entriesValue;
    final int finalNextOffset = nextOffset;
    histogram.transformValues((startIndex) -> chainLength(heap, startIndex, finalCount, finalEntriesValue, finalNextOffset));
    return histogram;
  }

  /**
   * Counts entries along a chain by following each entry's next index until it leaves [0, count)
   * or reaches a null slot; start 2 with entries[2].next = 0 and entries[0].next = -1 gives 2.
   */
  private static int chainLength(com.alvero.heap.model.@NotNull HeapSnapshot heap, int startIndex, int count, int entriesValue, int nextOffset) {
    int i = startIndex;
    int chain = 0;
    while (i >= 0 && i < count) {
      int entry = heap.getReference(entriesValue, i+1);
      if (entry == 0) {
        break;
      }
      i = (int)heap.readPrimitiveField(entry, nextOffset);
      chain++;
    }
    return chain;
  }

  @NotNull
  @Override public ObjectCursor iterator(com.alvero.heap.model.@NotNull HeapSnapshot heap, int object) {
    // Returns the same cursor as select, so getValue yields entry objects, not keys.
    return select(heap, object);
  }
}

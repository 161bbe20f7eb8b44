/*
 * Adapts a hash table whose object points through m_tables to a table object holding an m_buckets
 * array, where each bucket heads a chain of nodes linked by m_next with m_key and m_value fields.
 * The buckets offset is resolved from the first table's class, and node offsets from the first
 * bucket head, which HashTableEntryIterator passes to resolveFields; both are cached for this
 * adapter. collectHashes drains that iterator with a collector so it records each chain's length.
 */
package com.alvero.collections.adapters;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.heap.model.ClassDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HashTableEntries extends LookupIndex {
  private final int tablesOffset;
  private int bucketsOffset;
  int keyOffset;
  int nextOffset;
  int valueOffset;
  private boolean bucketsResolved;
  private boolean fieldsResolved;

  public HashTableEntries(com.alvero.heap.model.@NotNull ClassDescriptor descriptor) {
    tablesOffset = descriptor.findReferenceOffset("m_tables");
  }

  /**
   * The flag is set first, so failed lookups leave negative offsets, which the iterator checks on
   * its first advance.
   */
  final void resolveFields(com.alvero.heap.model.@NotNull HeapSnapshot heap, int entryValue) {
    if (fieldsResolved) return;

    fieldsResolved = true;
    ClassDescriptor descriptor = heap.getClassOfObject(entryValue);

    keyOffset = descriptor.findReferenceOffset("m_key");
    nextOffset = descriptor.findReferenceOffset("m_next");
    valueOffset = descriptor.findReferenceOffset("m_value");
  }

  /**
   * Returns false only when the table reference is null before resolution; once resolved, it
   * returns true without reading the object.
   */
  private boolean resolveBuckets(com.alvero.heap.model.@NotNull HeapSnapshot heap, int object) {
    if (bucketsResolved) return true;
    int tableRef = heap.getReference(object, tablesOffset+1);
    if (tableRef == 0) return false;
    ClassDescriptor descriptor = heap.getClassOfObject(tableRef);
    bucketsOffset = descriptor.findReferenceOffset("m_buckets");
    bucketsResolved = true;
    return true;
  }

  @Override
  public int getSize(com.alvero.heap.model.@NotNull HeapSnapshot heap, int object) {
    // Counting is delegated to the snapshot's statistics, which receive this adapter.
    return heap.getStatistics().countReachable(heap, this, object);
  }

  private static int readClampedInt(com.alvero.heap.model.@NotNull HeapSnapshot heap, int value) {
    long length = heap.getArrayLengthTotal(value);
    return length > Integer.MAX_VALUE 
      ? 0 : (int) length;
  }

  @NotNull
  @Override public RangeCursor select(com.alvero.heap.model.@NotNull HeapSnapshot heap, int object) {
    return enumerate(heap, object, null);
  }

  @NotNull
  private RangeCursor enumerate(com.alvero.heap.model.@NotNull HeapSnapshot heap, int object, @Nullable IntArrayValue collector) {
    if (!this.resolveBuckets(heap, object)) return EMPTY_RANGE;

    int tableValue = heap.getReference(object, tablesOffset+1);
    if (tableValue == 0) return EMPTY_RANGE;

    int bucketsValue = heap.getReference(tableValue, bucketsOffset+1);
    if (bucketsValue == 0) return EMPTY_RANGE;

    int bucketCount = readClampedInt(heap, bucketsValue);
    if (bucketCount == 0) return EMPTY_RANGE;


    return new HashTableEntryIterator(this, bucketCount, heap, bucketsValue, collector);
  }

  @Nullable
  @Override
  public IntArrayValue collectHashes(com.alvero.heap.model.@NotNull HeapSnapshot heap, int object) {
    IntArrayValue histogram = new IntArrayValue();
    RangeCursor iterator = this.enumerate(heap, object, histogram);
    // The body is empty because the iterator appends to histogram each time a chain ends.
    while (iterator.advance()) {
    }
    // When enumerate returns the empty range, the histogram comes back empty rather than null.
    return histogram;
  }

  @NotNull
  @Override public ObjectCursor iterator(com.alvero.heap.model.@NotNull HeapSnapshot heap, int object) {
    return select(heap, object);
  }
}

/*
 * Walks buckets in index order and each bucket's chain through m_next, yielding node objects;
 * value() reads a node's key and getUnitWeight() its value. entryIndex counts nodes in the current
 * chain, and when a chain ends its length is appended to the optional collector, so a 3-node chain
 * followed by a 1-node chain records 3, then 1.
 */
package com.alvero.collections.adapters;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.heap.model.HeapSnapshot;
import org.jetbrains.annotations.Nullable;

class HashTableEntryIterator implements RangeCursor {
  final HashTableEntries owner;
  final int bucketCount;
  final HeapSnapshot reader;
  final int bucketArray;
  final IntArrayValue collector;
  int bucketIndex;
  int node;
  int entryIndex;

  HashTableEntryIterator(HashTableEntries owner, int bucketCount, HeapSnapshot reader, int bucketArray, @Nullable IntArrayValue collector) {
    this.owner = owner;
    this.bucketCount = bucketCount;
    this.reader = reader;
    this.bucketArray = bucketArray;
    this.collector = collector;
    this.bucketIndex = -1;
    this.node = 0;
    this.entryIndex = 0;
  }

  /**
   * Returns the first non-null element after bucketIndex, or 0 once the array is exhausted, which
   * leaves bucketIndex at bucketCount.
   */
  int nextHead() {
    bucketIndex++;
    while (bucketIndex < bucketCount) {
      int bucketValue = reader.getReference(bucketArray, bucketIndex+1);
      if (bucketValue != 0) {
        return bucketValue;
      }
      bucketIndex++;
    }
    return 0;
  }

  @Override public boolean advance() {
    // bucketIndex -1 marks the first call, which also resolves node offsets from the first head; a
    // failed lookup ends iteration at once.
    if (this.bucketIndex == -1) {
      int head = nextHead();
      if (head != 0) {
        owner.resolveFields(reader, head);
      }
      if (owner.keyOffset < 0 || owner.nextOffset < 0 || owner.valueOffset < 0) {
        head = 0;
      }
      this.node = head;
      this.entryIndex++;
      return this.node != 0;
    }
    if (this.node == 0) return false;
    int next = reader.getReference(this.node, owner.nextOffset + 1);
    if (next == 0) {
      if (this.collector != null) {
        collector.add(this.entryIndex);
      }
      this.entryIndex = 0;
      next = this.nextHead();
    }
    this.node = next;
    this.entryIndex++;
    return this.node != 0;
  }

  @Override public int getValue() {
    return node;
  }

  @Override public int value() {
    return reader.getReference(this.node, owner.keyOffset+1);
  }

  @Override public int getUnitWeight() {
    int entryValue = reader.getReference(this.node, owner.valueOffset+1);
    return entryValue;
  }
}

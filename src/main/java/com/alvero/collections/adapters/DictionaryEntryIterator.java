/*
 * Scans an entries array from index startIndex-1 down to 0, yielding entries that are non-null and
 * whose hashCode field is non-negative; with startIndex 3 it tries indices 2, 1, then 0. getValue
 * returns the entry itself, value() its key reference and getUnitWeight() its value reference,
 * using offsets resolved by HashDictionary.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.HeapSnapshot;

class DictionaryEntryIterator implements RangeCursor {
  final HashDictionary owner;
  final int startIndex;
  final HeapSnapshot reader;
  final int bucketRef;
  int current;
  int node;

  DictionaryEntryIterator(HashDictionary owner, int startIndex, HeapSnapshot reader, int bucketRef) {
    this.owner = owner;
    this.startIndex = startIndex;
    this.reader = reader;
    this.bucketRef = bucketRef;
    this.current = startIndex;
  }

  @Override
  public boolean advance() {
    while(true) {
      this.current--;
      if (this.current < 0) return false;
      int candidate = this.reader.getReference(this.bucketRef, 1+this.current);
      if (candidate != 0 && (int) this.reader.readPrimitiveField(candidate, owner.hashCodeOffset) >= 0) {
        this.node = candidate;
        return true;
      }
    }
  }

  @Override
  public int getValue() {
    return this.node;
  }

  @Override
  public int value() {
    return this.reader.getReference(this.node, owner.keyOffset+1);
  }

  @Override
  public int getUnitWeight() {
    return this.reader.getReference(this.node, owner.valueOffset+1);
  }
}

/*
 * Steps through an array's elements in index order, yielding every slot, including null (zero)
 * references.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.HeapSnapshot;

class ArrayIterator2 implements ObjectCursor {
  final ArrayEntries owner;
  final int length;
  final HeapSnapshot reader;
  final int start;
  int position;

  ArrayIterator2(ArrayEntries owner, int length, HeapSnapshot reader, int start) {
    this.owner = owner;
    this.length = length;
    this.reader = reader;
    this.start = start;
    // Starts before the first element, so the first advance lands on index 0.
    this.position = -1;
  }

  @Override public boolean advance() {
    this.position = position+1;
    if (position < length) {
      return true;
    }
    return false;
  }
  @Override public int getValue() {
    // Element i is read at reference index i+1, the same shift applied to field offsets elsewhere.
    return reader.getReference(start, position+1);
  }
}

/*
 * Walks nodes through the owner's nextOffset and scans each node's array, yielding only non-null
 * elements; node A holding [x, 0, y] followed by node B holding [z] yields x, y, z.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.HeapSnapshot;

class ChainedArrayIterator implements ObjectCursor {
  final ChainedArrayEntries owner;
  final int start;
  final HeapSnapshot reader;
  int current;
  int array;
  int length;
  int index;
  int value;

  ChainedArrayIterator(ChainedArrayEntries owner, int start, HeapSnapshot reader) {
    this.owner = owner;
    this.start = start;
    this.reader = reader;
    this.current = start;
  }

  @Override
  public boolean advance() {
    while (this.current != 0) {
      if (this.array == 0) {
        this.array = reader.getReference(this.current, owner.arrayOffset + 1);
        // A node without an array ends the whole iteration, not just that node.
        if (this.array == 0) return false;
        this.length = reader.getArrayLength(this.array, 0);
        this.index = 0;
      }
      while (this.index < this.length) {
        this.value = reader.getReference(this.array, this.index+1);
        this.index = this.index + 1;
        if (this.value != 0) {
          return true;
        }
      }
      this.current = reader.getReference(this.current, owner.nextOffset + 1);
      // Clearing array makes the next loop pass load the new node's array and reset index to 0.
      this.array = 0;
    }
    return false;
  }

  @Override
  public int getValue() {
    return this.value;
  }
}

/*
 * Scans the slots array from index start-1 down to 0, skipping null slots and slots whose hashCode
 * field is negative, and yields each remaining slot's value reference. With start 4 it tries
 * indices 3, 2, 1, then 0, using offsets resolved by SlotList.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.HeapSnapshot;

class SlotIterator implements ObjectCursor {
  final SlotList owner;
  final int start;
  final HeapSnapshot reader;
  final int slots;
  int current;
  int value;

  SlotIterator(SlotList owner, int start, HeapSnapshot reader, int slots) {
    this.owner = owner;
    this.start = start;
    this.reader = reader;
    this.slots = slots;
    this.current = start;
  }

  @Override
  public boolean advance() {
    while(true) {
      this.current--;
      if (this.current < 0) return false;
      int candidate = this.reader.getReference(this.slots, this.current + 1);
      if (candidate != 0 && (int) this.reader.readPrimitiveField(candidate, owner.hashCodeOffset) >= 0) {
        this.value = candidate;
        return true;
      }
    }
  }

  @Override
  public int getValue() {
    return this.reader.getReference(this.value, owner.valueOffset+1);
  }
}

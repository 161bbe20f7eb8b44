/*
 * Follows m_next links from the head node and yields each node's m_value reference, null values
 * included.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.HeapSnapshot;

class ListValueIterator implements ObjectCursor {
  final ListValueEntries owner;
  final int start;
  final HeapSnapshot reader;
  int current;

  ListValueIterator(ListValueEntries owner, int start, HeapSnapshot reader) {
    this.owner = owner;
    this.start = start;
    this.reader = reader;
    this.current = -1;
  }

  @Override
  public boolean advance() {
    // -1 means not started, so the first advance lands on the head; a zero link ends the list.
    this.current = this.current == -1 ? this.start : reader.getReference(this.current, owner.nextOffset+1);
    return this.current != 0;
  }

  @Override
  public int getValue() {
    return reader.getReference(this.current, owner.valueOffset+1);
  }
}

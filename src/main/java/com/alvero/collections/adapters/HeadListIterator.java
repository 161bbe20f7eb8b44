/*
 * Yields the m_value of each value node, finishing one list's chain before moving to the next list
 * node that has a non-null head.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.HeapSnapshot;

class HeadListIterator implements ObjectCursor {
  final HeadListEntries owner;
  final int start;
  final HeapSnapshot reader;
  int current;
  int following;

  HeadListIterator(HeadListEntries owner, int start, HeapSnapshot reader) {
    this.owner = owner;
    this.start = start;
    this.reader = reader;
    // -1 in current means no list node visited yet, and -1 in following means no value node yet; 0
    // in either marks exhaustion.
    this.current = -1;
    this.following = -1;
  }


  int findNext() {
    if (this.current == 0) return 0;
    while(true) {
      this.current = this.current == -1 ? this.start : reader.getReference(this.current, owner.nextListOffset+1);
      if (this.current == 0) return 0;
      int headRef = reader.getReference(this.current, owner.headOffset+1);
      if (headRef != 0) return headRef;
    }
  }

  @Override
  public boolean advance() {
    if (this.following == 0) return false;

    int tmpHead;
    if (this.following == -1){
      tmpHead = this.findNext();
      if (tmpHead == 0) return false;
      // Only the first head is checked, because the owner caches the layout it resolves from it.
      if (!owner.isValid(reader, tmpHead)) return false;
    } else {
      tmpHead = reader.getReference(this.following, owner.nextOffset+1);
      if (tmpHead == 0) tmpHead = this.findNext();
    }
    this.following = tmpHead;
    return this.following != 0;
  }

  @Override
  public int getValue() {
    return reader.getReference(this.following, owner.valueOffset+1);
  }
}

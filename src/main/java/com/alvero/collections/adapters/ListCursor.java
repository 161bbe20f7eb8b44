/*
 * Walks a chain of entry objects from start along the next field. Each entry is reported as the
 * current object, with its key field as the key and its value field as the value. The chain ends
 * at the first null link, and -1 in current marks a cursor that has not yet started.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.HeapSnapshot;

class ListCursor implements RangeCursor {
  final ListStep owner;

  final int start;

  final HeapSnapshot store;

  int current;

  ListCursor( final ListStep owner, final int start, final HeapSnapshot store) {
    this.owner = owner;
    this.start = start;
    this.store = store;
    this.current = -1;
  }

  @Override
  public boolean advance() {
    if ( this.current == -1 )
      this.current = this.start;
    else
      this.current = this.store.getReference( this.current, 1 + this.owner.nextField );

    return this.current != 0;
  }

  @Override
  public int getValue() {
    return this.current;
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.RangeCursor#value() */
  @Override
  public int value() {
    return this.store.getReference( this.current, 1 + this.owner.keyField );
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.RangeCursor#getUnitWeight() */
  @Override
  public int getUnitWeight() {
    return this.store.getReference( this.current, 1 + this.owner.valueField );
  }
}

/*
 * Yields exactly one (key,value) entry, the start object itself. The first advance moves current
 * from -1 to start and returns true unless start is 0, and every later advance returns false. The
 * key and value are read from the owner's key and value slots.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.HeapSnapshot;

class PairCursor implements RangeCursor {
  final PairStep owner;

  final int start;

  final HeapSnapshot store;

  int current;
  
  PairCursor( final PairStep owner, final int start, final HeapSnapshot store) {
    this.owner = owner;
    this.start = start;
    this.store = store;
    this.current = -1;
  }

  @Override
  public boolean advance() {
    if ( this.current != -1 ) return false;
    this.current = this.start;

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
    return this.store.getReference( this.current, 1+this.owner.keySlot );
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.RangeCursor#getUnitWeight() */
  @Override
  public int getUnitWeight() {
    return this.store.getReference( this.current, 1+this.owner.valueSlot );
  }
}

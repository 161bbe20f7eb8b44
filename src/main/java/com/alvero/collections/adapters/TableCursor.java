package com.alvero.collections.adapters;

import com.alvero.heap.model.HeapSnapshot;

/**
 * Iterates backwards over a flat array of interleaved (key,value) pairs.
 */
class TableCursor implements RangeCursor {
  final HeapSnapshot store;
  final TableStep owner;
  final int start;
  int value;

  /** The key index stepping leftwards from the initial position. */
  int current;

  /** The reference to the underlying array. */
  final int entry;

  /**
   * For a length of 8, keys are read at 6, 4, 2, 0 and values at the slot after each key.
   */
  TableCursor( final TableStep owner, final int start, final HeapSnapshot store, final int entry) {
    this.owner = owner;
    this.start = start;
    this.store = store;
    this.entry = entry;
    this.current = this.start;
  }

  @Override
  public boolean advance() {
    while( true ) {
      this.current -= 2;
      if ( this.current < 0 ) return false;

      final int val = store.getReference( this.entry, 1+this.current );
      // A null key marks an unused pair and is skipped.
      if ( val == 0 ) continue;

      this.value = val;
      return true;
    }
  }

  @Override
  public int getValue() {
    return this.value;
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.RangeCursor#value() */
  @Override
  public int value() {
    // Both getValue and value() return the key.
    return this.value;
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.RangeCursor#getUnitWeight() */
  @Override
  public int getUnitWeight() {
    return this.store.getReference( this.entry, 1+this.current+1 );
  }
}

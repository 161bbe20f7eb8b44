package com.alvero.collections.adapters;

import com.alvero.heap.model.HeapSnapshot;

/**
 * Iterates backwards over the non-null elements of an array.
 */
class ArrayCursor implements ObjectCursor {
  final HeapSnapshot store;
  final ArraySizeStep owner;
  final int start;
  int value;

  /** The index stepping leftwards from the initial position. */
  int index;

  /** The reference to the underlying array. */
  final int entry;

  /**
   * The index starts at the array length and is decremented before each read, so a length of 4
   * visits slots 3, 2, 1, 0.
   */
  ArrayCursor( final ArraySizeStep owner, final int start, final HeapSnapshot store, final int entry) {
    this.owner = owner;
    this.start = start;
    this.store = store;
    this.entry = entry;
    this.index = this.start;
  }

  @Override
  public boolean advance() {
    while( true ) {
      this.index -= 1;
      if ( this.index < 0 ) return false;

      final int val = store.getReference( this.entry, 1+this.index );
      // Null slots are skipped, so only non-null elements are returned.
      if ( val == 0 ) continue;
      this.value = val;
      return true;
    }
  }

  @Override
  public int getValue() {
    return this.value;
  }
}

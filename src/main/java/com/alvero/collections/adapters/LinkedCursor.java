/*
 * Walks a linked list of entries from start along each entry's next field and reports each entry's
 * item. Reaching stop or a null link ends the walk, and -1 in current marks a cursor that has not
 * yet started.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.HeapSnapshot;

class LinkedCursor implements ObjectCursor {
  final HeapSnapshot store;

  final LinkedStep owner;

  final int start, stop;

  int current;

  LinkedCursor( final LinkedStep owner, final int start, final HeapSnapshot store, final int stop) {
    this. owner = owner;
    this.start = start;
    this.store = store;
    this.stop = stop;
    this.current = -1;
  }

  @Override
  public boolean advance() {
    if ( this.current == -1 )
      this.current = this.start;
    else if ( this.current != 0 )
      this.current = this.store.getReference( this.current, 1+this.owner.nextSlot );
    
    /* Reaching the header entry ends the iteration. */
    if ( this.current == this.stop )
      this.current = 0;

    // Example: with header H and entries A and B, stop is H, so the advances yield A, then B, then
    // false; once current is 0 it stays 0.
    return this.current != 0;
  }

  @Override
  public int getValue() {
    return this.store.getReference( this.current, 1 + this.owner.itemSlot );
  }
}

/*
 * Flattens a two-level walk: the outer cursor yields objects, the SelectStep turns each one into
 * an inner cursor of (key,value) entries, and the current object, key and value are all read from
 * whichever inner cursor is active. The outer cursor must already stand past the object passed as
 * from.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.util.Asserts;

/**
 * Chains the cursors of a {@link SelectStep} over each object produced by an outer cursor.
 */
class ChainedCursor implements RangeCursor {
  final PathStep owner;
  final SelectStep step;
  final int from;
  final HeapSnapshot store;
  final ObjectCursor outer;
  RangeCursor inner;

  ChainedCursor( final PathStep owner, final SelectStep step, final HeapSnapshot store, final int from, final ObjectCursor outer) {
    this.owner = owner;
    this.step = step;
    this.store = store;
    this.from = from;
    this.outer = outer;
    // The first inner cursor is opened here, on the object the caller already took from the outer
    // cursor.
    this.inner = step.select( store, from );
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.RangeCursor#value() */
  @Override
  public int value() {
    return this.inner.value();
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.RangeCursor#getUnitWeight() */
  @Override
  public int getUnitWeight() {
    return this.inner.getUnitWeight();
  }

  @Override
  public boolean advance() {
    if ( this.inner.advance() ) return true;

    // Objects whose inner cursor is empty are skipped, and false comes only once both levels are
    // used up.
    while ( this.outer.advance() ) {
      final int value = this.outer.getValue();
      if ( value == 0 ) Asserts.fail();
      
      this.inner = this.step.select( this.store, value );
      if ( this.inner.advance() ) return true;
    }
    
    return false;
  }

  @Override
  public int getValue() {
    return this.inner.getValue();
  }
}

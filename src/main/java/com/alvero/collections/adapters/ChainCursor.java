package com.alvero.collections.adapters;

import com.alvero.heap.model.HeapSnapshot;

/**
 * A cursor over a chain of linked entries, skipping entries whose value is missing or refers back to the entry itself.
 */
class ChainCursor implements RangeCursor {
  final SkipListMapAdapter spec;
  final int start;
  int next;
  int position;
  final HeapSnapshot store;

  ChainCursor( final SkipListMapAdapter spec, final int start, final HeapSnapshot store) {
    this.spec = spec;
    this.start = start;
    this.store = store;
    this.position = this.start;
  }

  @Override
  public boolean advance() {
    // The start entry is never reported, since each pass first follows the next link. A zero link
    // ends iteration with false.
    while( true ) {
      this.position = store.getReference( this.position,1+spec.nextOffset);
      if ( this.position == 0 ) {
        this.position = 0;
        return this.position > 0;
      }

      final int val = store.getReference( this.position,1+spec.valueOffset);
      // Entries with no value, or whose value is the entry itself, are passed over and the walk
      // goes on.
      if ( val == 0 || val == this.position) continue;

      this.next = val;

      return this.position > 0;
    }
  }

  @Override
  public int getValue() {
    return this.position;
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.RangeCursor#value() */
  @Override
  public int value() {
    return this.store.getReference( this.position, 1+spec.keyOffset );
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.RangeCursor#getUnitWeight() */
  @Override
  public int getUnitWeight() {
    return this.next;
  }
}

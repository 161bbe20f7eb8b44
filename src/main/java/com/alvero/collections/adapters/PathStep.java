package com.alvero.collections.adapters;

import com.alvero.heap.model.HeapSnapshot;

/**
 * An intermediate step on the way to a collection, required to traverse an object to reach it.
 */
public abstract class PathStep extends FilterStep {
  public boolean matchesEmpty() {
    return false;
  }

  /**
   * @param object
   *          The object to examine.
   * @return A cursor for retrieving the collections contained in this object's matching points.
   */
  public abstract ObjectCursor openCursor( HeapSnapshot store, int object );

  /**
   * Builds a cursor over the pairs of every element the outer cursor yields.
   */
  @Override
  public final RangeCursor select( final HeapSnapshot store, final int object) {
    if ( store == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    final ObjectCursor outerCursor = this.openCursor( store, object );

    // No elements, or a null first element, give the empty pair cursor.
    if ( !outerCursor.advance() ) return this.EMPTY_NODE_CURSOR;
    final int first = outerCursor.getValue();
    if ( first == 0 ) return this.EMPTY_NODE_CURSOR;

    // The select step is taken from the first element's class and reused for all later elements,
    // so they are assumed to share its layout.
    final CollectionAdapter adapter = store.getClassOfObject( first ).getOwnerSet();
    if ( !(adapter instanceof SelectStep) ) return this.EMPTY_NODE_CURSOR;
    final SelectStep selectStep = (SelectStep) adapter;

    final RangeCursor result = new ChainedCursor( this,selectStep,store, first, outerCursor );
    if ( result == null ) throw new IllegalStateException( "Method must not return null" );
    return result;
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.CollectionAdapter#iterator(com.alvero.heap.model.HeapSnapshot, int) */
  @Override
  public ObjectCursor iterator( final HeapSnapshot store, final int object) {
    if ( store == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    final RangeCursor range = this.select( store, object );
    if ( range == null ) throw new IllegalStateException( "Method must not return null" );
    return range;
  }
}

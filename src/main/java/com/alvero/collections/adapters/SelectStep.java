package com.alvero.collections.adapters;

import com.alvero.heap.model.HeapSnapshot;

/**
 * An intermediate step that directly selects the objects matching.  For example, the "key" and "value" fields.
 */
public abstract class SelectStep extends CollectionAdapter {
  /**
   * The pair cursor itself is the iterator, so whatever its getValue returns, such as the entry
   * object, is what iteration yields.
   */
  @Override
  public ObjectCursor iterator( final HeapSnapshot store, final int object) {
    if ( store == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    final RangeCursor range = this.select( store, object );
    if ( range == null ) throw new IllegalStateException( "Method must not return null" );
    return range;
  }

  /**
   * @param object
   *          An object, known to be of the appropriate class.
   * @return A cursor over (key,value) pairs in the given entry.  The object might be a map element, a list entry, whatever.
   */
  public abstract RangeCursor select( HeapSnapshot store, int object );
}

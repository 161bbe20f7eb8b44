/*
 * Describes an entry class whose objects link to one another through a next field, each holding a
 * key and a value. Field slots are resolved once in the constructor, and select passes them,
 * through this object, to a ListCursor that walks the chain from the given entry.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

class ListStep extends SelectStep {
  int nextField;

  int keyField;

  int valueField;

  public ListStep( final ClassDescriptor cls) {
    if ( cls == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    this.keyField = cls.findField( "key" );
    this.nextField = cls.findField( "next" );
    this.valueField = cls.findObjectField( "value", "val" );
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.CollectionAdapter#getSize(com.alvero.heap.model.HeapSnapshot, int) */
  @Override
  public int getSize( final HeapSnapshot store, final int object) {
    if ( store == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    // The size comes from the number of referrers the snapshot's statistics record for the object,
    // not from walking the chain.
    return store.getStatistics().getReferrerCount( object );
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.SelectStep#select(com.alvero.heap.model.HeapSnapshot, int) */
  @Override
  public final RangeCursor select( final HeapSnapshot store, final int object) {
    if ( store == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    final RangeCursor result;
    // All three fields must resolve; if any is missing, the entry yields no pairs at all.
    if ( this.nextField < 0 || this.keyField < 0 || this.valueField < 0 ) {
      result = this.EMPTY_NODE_CURSOR;
    } else {
      result = new ListCursor( this,object, store);
    }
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

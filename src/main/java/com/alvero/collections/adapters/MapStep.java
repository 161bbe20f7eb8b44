package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

/**
 * A step from a container class directly to what is THOUGHT to be the map within.
 */
class MapStep extends CollectionAdapter {
  /** A reference field storing the backing map. */
  private final int mapSlot;

  /**
   * Looks for the backing map under the names map, backingMap or m.
   */
  public MapStep( final ClassDescriptor cls) {
    if ( cls == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    this.mapSlot = cls.findObjectField( "map", "backingMap", "m" );
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.CollectionAdapter#getSize(com.alvero.heap.model.HeapSnapshot, int) */
  @Override
  public int getSize( final HeapSnapshot store, final int object) {
    if ( store == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    if ( this.mapSlot < 0 ) return -1;
    final int wrap = store.getReference( object, 1+this.mapSlot);
  
    // A null backing map, or one with no adapter for its class, gives -1, meaning the size is
    // unknown.
    if ( wrap == 0 ) return -1;
    final CollectionAdapter adapter = store.getClassOfObject( wrap ).getOwnerSet();
    return adapter != null ? adapter.getSize( store, wrap ) : -1;
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.CollectionAdapter#iterator(com.alvero.heap.model.HeapSnapshot, int) */
  @Override
  public final ObjectCursor iterator( final HeapSnapshot store, final int object) {
    if ( store == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    // Without a backing map field there is nothing to iterate.
    if ( this.mapSlot < 0 ) return this.EMPTY_CURSOR;
    final int wrap = store.getReference( object, 1+this.mapSlot);
  
    if ( wrap == 0 ) return this.EMPTY_CURSOR;
    final CollectionAdapter adapter = store.getClassOfObject( wrap ).getOwnerSet();
    // Iteration needs the backing map's adapter to be a filter step, while size works with any
    // adapter.
    if ( !(adapter instanceof FilterStep) ) return this.EMPTY_CURSOR;
    final RangeCursor entries = ((FilterStep) adapter).select( store, wrap );
    
    /* Iterate over the keys of the backing map's entries. */
    final ObjectCursor result = new MappedCursor( this,entries );
    if ( result == null ) throw new IllegalStateException( "Method must not return null" );
    return result;
  }
}

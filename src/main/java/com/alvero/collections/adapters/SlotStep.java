/*
 * Follows one reference field of a container to the object it points at, then defers to whatever
 * adapter that object's class has registered. Any adapter may supply the size, but only a
 * FilterStep may supply the entries. The slot is fixed in the constructor. Each failure to follow
 * it, whether a missing field, a null reference or an unsuitable adapter, yields an empty cursor
 * or a size of -1.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

/**
 * A step away from some object to a contained one via a field reference.
 */
class SlotStep extends FilterStep {
  private final int slot;

  public SlotStep( final ClassDescriptor cls, final String fieldName) {
    if ( cls == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    if ( fieldName == null ) throw new IllegalArgumentException( "Parameter 2 must not be null" );
    this.slot = cls.findField( fieldName );
  }

  /**
   * This class treats a negative slot as a missing field.
   */
  public int slotIndex() {
    return this.slot;
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.CollectionAdapter#getSize(com.alvero.heap.model.HeapSnapshot, int) */
  @Override
  public int getSize( final HeapSnapshot store, final int object) {
    if ( store == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    if ( this.slot < 0 ) return -1;
  
    final int wrap = store.getReference( object, 1+this.slot);
    if ( wrap == 0 ) return -1;
  
    final CollectionAdapter adapter = store.getClassOfObject( wrap ).getOwnerSet();
    // Example: if the field points at an object whose class has a TableStep, the size is that
    // table's size field; with no adapter the size is -1.
    return adapter != null ? adapter.getSize( store, wrap ) : -1;
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.FilterStep#select(com.alvero.heap.model.HeapSnapshot, int) */
  @Override
  public final RangeCursor select( final HeapSnapshot store, final int object) {
    if ( store == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    final RangeCursor result;
    if ( this.slot < 0 ) return this.EMPTY_NODE_CURSOR;
    
    final int wrap = store.getReference( object, 1+this.slot);
    if ( wrap == 0 ) return this.EMPTY_NODE_CURSOR;
  
    final CollectionAdapter adapter = store.getClassOfObject( wrap ).getOwnerSet();
    // Only a FilterStep can produce (key,value) entries, so a size-only adapter such as SizeStep
    // gives an empty cursor here.
    if ( !(adapter instanceof FilterStep) ) return this.EMPTY_NODE_CURSOR;
    
    result = ((FilterStep) adapter).select( store, wrap );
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

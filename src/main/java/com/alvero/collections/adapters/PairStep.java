/*
 * Describes an entry class holding a single key field and a single value reference field. The
 * constructor resolves both slots by name. select then passes them, through this object, to a
 * PairCursor that reports the entry once, and a missing slot gives an empty cursor instead.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

/**
 * An intermediate step that selects the single (key,value) pair held by an entry object.
 */
final class PairStep extends SelectStep {
  int valueSlot = -1, keySlot = -1;

  public PairStep( final ClassDescriptor cls) {
    // By default the key is the field named key, and the value is the first object field named
    // value or val.
    this(cls, "key", "value", "val" );
  }

  public PairStep( final ClassDescriptor cls, final String key, final String... value) {
    if ( cls == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    if ( key == null ) throw new IllegalArgumentException( "Parameter 2 must not be null" );
    if ( value == null ) throw new IllegalArgumentException( "Parameter 3 must not be null" );
    
    this.keySlot = cls.findField( key );
    // The value names are tried as alternatives, and select treats a slot below zero as missing.
    this.valueSlot = cls.findObjectField( value );
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.CollectionAdapter#getSize(com.alvero.heap.model.HeapSnapshot, int) */
  @Override
  public int getSize( final HeapSnapshot store, final int object) {
    if ( store == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    // A single entry reports size 0 here, whatever its contents.
    return 0;
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.SelectStep#select(com.alvero.heap.model.HeapSnapshot, int) */
  @Override
  public final RangeCursor select( final HeapSnapshot store, final int object) {
    if ( store == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    final RangeCursor result;
    if ( this.keySlot < 0 || this.valueSlot < 0 ) {
      result = this.EMPTY_NODE_CURSOR;
    } else {
      result = new PairCursor( this,object,  store);
    }
    if ( result == null ) throw new IllegalStateException( "Method must not return null" );
    return result;
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.CollectionAdapter#iterator(com.alvero.heap.model.HeapSnapshot, int) */
  @Override
  public ObjectCursor iterator( final HeapSnapshot store, final int object) {
    if ( store == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    // The RangeCursor is returned as an ObjectCursor, so plain iteration sees the entry object
    // itself rather than its key or value.
    final RangeCursor range = this.select( store, object );
    if ( range == null ) throw new IllegalStateException( "Method must not return null" );
    return range;
  }
}

/*
 * Reads a map stored as one flat array of alternating keys and values, held in the container's
 * table or elementData field. select checks the array and passes it to a TableCursor, which starts
 * at the array length and steps down two slots at a time, skipping pairs whose key is null. The
 * size comes from an int size field.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

class TableStep extends FilterStep {
  /** A reference to the interleaved table. */
  private final int tableSlot;

  /** An int field with the logical table size. */
  private final int sizeSlot;

  public TableStep( final ClassDescriptor cls) {
    if ( cls == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    this.tableSlot = cls.findObjectField( "table", "elementData" );
    this.sizeSlot = cls.findIntField( "size" );
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.CollectionAdapter#getSize(com.alvero.heap.model.HeapSnapshot, int) */
  @Override
  public int getSize( final HeapSnapshot store, final int object) {
    if ( store == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    return this.sizeSlot < 0 ? -1 : (int) store.readPrimitiveField( object, this.sizeSlot );
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.FilterStep#select(com.alvero.heap.model.HeapSnapshot, int) */
  @Override
  public final RangeCursor select( final HeapSnapshot store, final int object) {
    if ( store == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    final RangeCursor result;
    // Both slots must resolve before the table is read, even though select itself reads only the
    // table.
    if ( this.tableSlot < 0 || this.sizeSlot < 0 ) return this.EMPTY_NODE_CURSOR;

    final int entry = store.getReference( object, 1+this.tableSlot );
    if ( entry == 0 ) return this.EMPTY_NODE_CURSOR;

    final int capacity = store.getArrayLength( entry, 0 );
    // The length must be even and at least 2 so that every key has a value slot after it; for
    // length 6 the cursor reads keys at 4, 2 and 0, with values at 5, 3 and 1.
    if ( capacity < 2 || capacity % 2 != 0 ) return this.EMPTY_NODE_CURSOR;
    
    result = new TableCursor( this,capacity,  store, entry) ;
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

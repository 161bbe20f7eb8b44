package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

/**
 * A path step over the non-null elements of an array field, with the size read from an int field.
 */
class ArraySizeStep extends PathStep {
  /** A reference to the table within the container. */
  private final int tableSlot;

  /** An int field within the container with the logical size. */
  private final int sizeSlot;

  /**
   * Resolves the table and size fields once per class. Either index is negative when the class has
   * none of the listed names.
   */
  public ArraySizeStep( final ClassDescriptor cls) {
    if ( cls == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    this.tableSlot = cls.findObjectField( "table", "elementData" );
    this.sizeSlot = cls.fieldIndexOfAny( "size", "elementCount", "count" );
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.CollectionAdapter#getSize(com.alvero.heap.model.HeapSnapshot, int) */
  @Override
  public int getSize( final HeapSnapshot store, final int object) {
    if ( store == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    // A negative result means the size is unknown, not that the container is empty.
    return this.sizeSlot < 0 ? -1 : (int) store.readPrimitiveField( object, this.sizeSlot );
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.PathStep#openCursor(com.alvero.heap.model.HeapSnapshot, int) */
  @Override
  public final ObjectCursor openCursor( final HeapSnapshot store, final int object) {
    if ( store == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    if ( this.tableSlot < 0 ) return this.EMPTY_CURSOR;

    // Reference slots are read at field index plus one here, as in every step of this package.
    final int entry = store.getReference( object, 1+this.tableSlot );
    if ( entry == 0 ) return this.EMPTY_CURSOR;

    // The cursor walks the full capacity, not the logical size. A zero-length or missing table
    // gives the empty cursor.
    final int capacity = store.getArrayLength( entry, 0 );
    if ( capacity == 0 ) return this.EMPTY_CURSOR;
    
    {
      ObjectCursor result = new ArrayCursor( this,capacity,  store, entry);
      if ( result == null ) throw new IllegalStateException( "Method must not return null" );
      return result;
    }
  }
}

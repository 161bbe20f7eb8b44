package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

/**
 * A class that simply says how large a structure is by consulting its properties, but allows NO way to refer to the contents.
 */
public class SizeStep extends CollectionAdapter {
  /** An int field retrieving the size of the collection. */
  private final int sizeField;

  /**
   * The default names are size, _size and _pos, and the descriptor picks among them.
   */
  public SizeStep( final ClassDescriptor cls) {
    this( cls, "size", "_size", "_pos" );
  }

  public SizeStep( final ClassDescriptor cls, final String... fieldNames) {
    if ( cls == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    if ( fieldNames == null ) throw new IllegalArgumentException( "Parameter 2 must not be null" );
    this.sizeField = cls.fieldIndexOfAny( fieldNames );
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.CollectionAdapter#getSize(com.alvero.heap.model.HeapSnapshot, int) */
  @Override
  public int getSize( final HeapSnapshot store, final int object) {
    if ( store == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    // The field is read as a primitive and narrowed to int, and -1 means no size field was found.
    return this.sizeField < 0 ? -1 : (int) store.readPrimitiveField( object, this.sizeField );
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.CollectionAdapter#iterator(com.alvero.heap.model.HeapSnapshot, int) */
  @Override
  public ObjectCursor iterator( final HeapSnapshot store, final int object) {
    if ( store == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    // Contents are never exposed, so iteration is always empty.
    final ObjectCursor result = this.EMPTY_CURSOR;
    if ( result == null ) throw new IllegalStateException( "Method must not return null" );
    return result;
  }
}

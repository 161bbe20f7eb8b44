/*
 * Iterates the elements of a linked-list container in one of two layouts. In the first, a direct
 * reference points to the first entry, and the chain ends at a null link. In the second, a header
 * entry sits in a circular chain, and the walk ends on returning to the header. Container slots
 * are found in the constructor. Entry slots are found once, from the snapshot's linked-list entry
 * class, on the first iterator call, and are then kept in the shared fields that LinkedCursor
 * reads.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

class LinkedStep extends CollectionAdapter {
  /** A reference to the head of the linked list. */
  private final int firstSlot;

  /** A reference to the list's header entry. */
  private final int headerSlot;
  
  /** An int field with the logical list size. */
  private final int sizeSlot;

  /**
   * Field indexes within the list entries, resolved lazily.
   */
  int itemSlot = -1, nextSlot = -1;

  /** <code>true</code> iff the low-level linkage properties have now been calculated. */
  private boolean resolved;

  public LinkedStep( final ClassDescriptor cls) {
    if ( cls == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    this.firstSlot = cls.findField( "first" );
    this.headerSlot = cls.findObjectField( "header", "voidLink" );
    this.sizeSlot = cls.findIntField( "size" );
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.CollectionAdapter#getSize(com.alvero.heap.model.HeapSnapshot, int) */
  @Override
  public int getSize( final HeapSnapshot store, final int object) {
    if ( store == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    return this.sizeSlot < 0 ? -1 : (int) store.readPrimitiveField( object, this.sizeSlot );
  }

  private void resolveLayout( final HeapSnapshot store) {
    if ( store == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    // The flag is set before the lookup so the lookup runs only once; if no entry class exists,
    // itemSlot and nextSlot stay -1 and every iterator is empty.
    if ( this.resolved ) return;
    this.resolved = true;
    
    final int entryClass = store.getLinkedListEntryClass();
    if ( entryClass == 0 ) return;
    
    final ClassDescriptor cls = store.getClass( entryClass );
    this.nextSlot = cls.findField( "next" );
    this.itemSlot = cls.findObjectField( "item", "element", "data" );
  }

  /* (non-Javadoc)
   * @see com.alvero.collections.adapters.CollectionAdapter#iterator(com.alvero.heap.model.HeapSnapshot, int) */
  @Override
  public final ObjectCursor iterator( final HeapSnapshot store, final int object) {
    if ( store == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    this.resolveLayout( store );
    
    if ( this.itemSlot < 0 || this.nextSlot < 0 ) return this.EMPTY_CURSOR;
    final int first;
    final int last;
    
    // With a first field the stop value is 0, so the walk ends at a null next link.
    if ( this.firstSlot >= 0 ) {
      last = 0;
      first = store.getReference( object, 1+this.firstSlot);
    } else {
      if ( this.headerSlot < 0 ) return this.EMPTY_CURSOR;
      last = store.getReference( object, 1+this.headerSlot );
      if ( last == 0 ) return this.EMPTY_CURSOR;
      
      // The header is not an element: the walk starts at its successor and stops on coming back
      // round to the header, so a header linked to itself yields nothing.
      first = store.getReference( last, 1+this.nextSlot );
    }
      
    if ( first == 0 ) return this.EMPTY_CURSOR;
    final ObjectCursor result = new LinkedCursor( this,first,store, last );
    if ( result == null ) throw new IllegalStateException( "Method must not return null" );
    return result;
  }
}

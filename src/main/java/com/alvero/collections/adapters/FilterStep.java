package com.alvero.collections.adapters;

import com.alvero.heap.model.HeapSnapshot;

/**
 * An intermediate step to the (key,value) entries found for a container, produced through {@link #select}.
 */
public abstract class FilterStep extends CollectionAdapter {
  /**
   * A cursor over no entries.
   */
  public static final RangeCursor EMPTY = new RangeCursor() {
    public boolean advance() {
      return false;
    }

    public int getValue() {
      throw new IllegalStateException();
    }

    public int value() {
      throw new IllegalStateException();
    }

    public int getUnitWeight() {
      throw new IllegalStateException();
    }
  };

  /**
   * The defaults allow every object, and subclasses may override registerAll, accepts and
   * allowsSkip to narrow this.
   */
  public boolean registerAll() {
    return true;
  }
  
  public boolean accepts( final HeapSnapshot store, final int object) {
    if ( store == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    return true;
  }

  public boolean allowsSkip( final HeapSnapshot store, final int object) {
    if ( store == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    return true;
  }

  /**
   * Iteration yields the select cursor unchanged, so its getValue decides the elements.
   */
  @Override
  public ObjectCursor iterator( final HeapSnapshot store, final int object) {
    if ( store == null ) throw new IllegalArgumentException( "Parameter 1 must not be null" );
    final RangeCursor result = this.select( store, object );
    if ( result == null ) throw new IllegalStateException( "Method must not return null" );
    return result;
  }

  /**
   * @param store The snapshot in which this object finds itself.
   * @param object An ID.
   * @return A cursor over (key,value) entries for this object.
   */
  public abstract RangeCursor select( HeapSnapshot store, int object );
}

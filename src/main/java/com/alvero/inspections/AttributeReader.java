package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.collections.adapters.CollectionAdapter;
import com.alvero.collections.adapters.FilterStep;
import com.alvero.collections.adapters.RangeCursor;

/**
 * Reads the attribute container referenced by a session object and iterates its entries.
 *
 * @see HttpSessionGroupProvider
 */
class AttributeReader {
  /**
   * Index of the attribute container field in the session class.
   */
  final int referenceOffset;

  public AttributeReader(final int referenceOffset) {
    this.referenceOffset = referenceOffset;
  }

  /**
   * Iterates the entries of the attribute container of the given session object.
   *
   * @return iterator over the container entries, or the empty iterator if the container
   *         is absent or has no collection adapter.
   */
  public RangeCursor referenceIterator(final HeapSnapshot snapshot, final int objectId) {
    if (snapshot == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    RangeCursor ret;
    final int contextSet = resolveReference(snapshot, objectId);
    final CollectionAdapter adapter;

    // Zero means there is no container. A container whose adapter is not a FilterStep also yields
    // the empty cursor. A null from select falls through to the exception.
    if (contextSet != 0 && (adapter = snapshot.getClassOfObject(contextSet).getOwnerSet()) instanceof FilterStep) {
      ret = ((FilterStep) adapter).select(snapshot, contextSet);
      if (ret != null)
        return ret;
    } else {
      ret = FilterStep.EMPTY;
      if (ret != null)
        return ret;
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Returns the object referenced by the container field, or 0 if the field index is negative.
   */
  public int resolveReference(final HeapSnapshot snapshot, final int objectId) {
    if (snapshot == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    // The field index is shifted by one before the read, e.g. referenceOffset 0 reads reference 1.
    // A negative offset returns 0 without reading, and referenceIterator treats 0 as no container.
    return referenceOffset >= 0 ? snapshot.getReference(objectId, 1+referenceOffset) : 0;
  }
}

/*
 * update casts its raw element to Columns and passes it to showSize. showSize picks a size by
 * element kind in a fixed order: IndexPair first, then AbstractNode, then PrimitiveElement. Any
 * other element leaves the bar unchanged.
 */
package com.alvero.explorer.outgoing;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.IndexPair;
import com.alvero.heap.model.JavaTypes;
import com.alvero.n.allocations.AbstractNode;
import com.alvero.ui.ValueBar;
import org.jetbrains.annotations.NotNull;

/**
 * Sets the value bar to a byte size for its row: shallow size for an object reference,
 * total size for a range, and type size for a primitive.
 */
final class ShallowSizeBar extends ValueBar {
  private final HeapSnapshot snapshot;
  private final boolean idsOnly;

  public ShallowSizeBar(HeapSnapshot snapshot, boolean idsOnly) {
    this.snapshot = snapshot;
    this.idsOnly = idsOnly;
  }

  protected void showSize(@NotNull Columns element) {
    // Checked first, so an IndexPair never falls through to the tree node branch.
    if (element instanceof IndexPair) {
      IndexPair e = (IndexPair) element;
      // With idsOnly set, the pair is resolved to an object id; otherwise its source index is used
      // directly.
      final int id = idsOnly ? OutgoingReferences.toObjectId(e, snapshot) : e.getSource();
      setValue(snapshot.getShallowSize(id));
      return;
    }
    // If an element is both a tree node and a primitive element, this branch handles it and no
    // type size is shown.
    if (element instanceof AbstractNode) {
      // Other tree nodes, and ranges with a zero total, leave the bar unchanged.
      long size = (element instanceof ObjectRange) ? ((ObjectRange) element).getTotalSize() : 0;
      if (size > 0)
        setValue(size);
      return;
    }
    if (element instanceof PrimitiveElement) {
      // The size depends only on the primitive type, so every element of the same type shows the
      // same value.
      setValue(JavaTypes.getSizeOf(((PrimitiveElement) element).getType()));
      return;
    }
  }

  @Override
  protected void update(@NotNull Object element) {
    // A non-Columns element throws ClassCastException here.
    showSize((Columns) element);
  }
}

/*
 * Raw Comparator that casts both elements to Columns and resolves each IndexPair to an object
 * index through DominatorsView.getObjectIndex. It then compares the retained sizes the owner's
 * snapshot reports for those indexes.
 */
package com.alvero.explorer.outgoing;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.IndexPair;
import com.alvero.util.Assertions;
import org.jetbrains.annotations.NotNull;

import java.util.Comparator;

/**
 * Sorts elements of object tree by their retained size
 */
final class DominatorsRetainedSizeComparator implements Comparator {
  @NotNull
  final DominatorsView owner;

  DominatorsRetainedSizeComparator(DominatorsView owner) {
    this.owner = owner;
  }

  /**
   * Compares the retained sizes of the objects the two pairs resolve to.
   */
  public int compareByRetained(Columns o1, Columns o2) {
    // Both sizes are looked up again on every comparison; nothing is cached between calls.
    return Assertions.compare(retainedSizeOf(o1), retainedSizeOf(o2));
  }

  private long retainedSizeOf(Object o) {
    if (o instanceof IndexPair) {
      // The pair is mapped to an index in the same snapshot that the size is read from.
      return owner.snapshot.getRetainedSize(DominatorsView.getObjectIndex(((IndexPair) o), owner.snapshot));
    }
    // Only pairs have a retained size here; a range or other element throws, so the sorted column
    // must hold pairs only.
    throw new IllegalArgumentException("Unknown element: " + o);
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareByRetained(((Columns) o1), ((Columns) o2));
  }
}

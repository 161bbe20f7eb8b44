/*
 * Holds per-class object counts and shallow sizes, keyed by ClassName, along with running totals.
 * The final getters only read the state that subclass constructors fill. Missing classes read as
 * zero, so two snapshots can be compared class by class without presence checks.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.ClassName;

import java.util.HashMap;

/**
 * Object counts and sizes per class of one snapshot, one side of a snapshot comparison.
 * Subclasses fill entries and the totals when they are built.
 */
public abstract class ObjectCounts {
  protected final HashMap<ClassName, CountAndSize> entries = new HashMap<>();
  protected long totalCount;
  protected long totalSize;

  public final long getTotalCount() {
    return totalCount;
  }

  public final long getTotalSize() {
    return totalSize;
  }

  public final ClassName[] getObjects() {
    // The keys come out in HashMap iteration order, with no sorting.
    return entries.keySet().toArray(ClassName.EMPTY);
  }

  /**
   * 0 for a class the snapshot does not have.
   */
  public final int getCount(ClassName className) {
    CountAndSize entry = entries.get(className);
    return entry == null ? 0 : entry.count;
  }

  /**
   * Like getCount, it returns 0 for a class with no entry.
   */
  public final long getSize(ClassName className) {
    CountAndSize entry = entries.get(className);
    return entry == null ? 0 : entry.size;
  }
}

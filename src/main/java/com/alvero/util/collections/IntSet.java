/*
 * Trove int set subclass that adds a minimum lookup.
 */
package com.alvero.util.collections;

import gnu.trove.set.hash.TIntHashSet;

/** A hash set of ints. */
public class IntSet extends TIntHashSet {
  public IntSet() {
    super();
  }

  public IntSet(int capacity) {
    super(capacity);
  }

  public IntSet(int capacity, float loadFactor) {
    super(capacity, loadFactor);
  }

  public IntSet(int[] values) {
    super(values);
  }

  /** The smallest value, or null for an empty set. */
  public Integer first() {
    if (isEmpty()) return null;
    int min = Integer.MAX_VALUE;
    // Scans a copied array of all values in linear time; {5, -2, 9} yields -2.
    for (int v : toArray()) min = Math.min(min, v);
    return min;
  }
}

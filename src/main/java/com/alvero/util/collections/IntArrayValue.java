/*
 * Trove int list subclass adding a shared empty instance and direct access to its backing array.
 */
package com.alvero.util.collections;

import gnu.trove.list.array.TIntArrayList;

/** A growable list of ints. */
public class IntArrayValue extends TIntArrayList {
  /** A shared empty list, for use as a default; it must not be changed. */
  public static final IntArrayValue EMPTY = new IntArrayValue(0);

  public IntArrayValue() {
    super();
  }

  public IntArrayValue(int capacity) {
    super(capacity);
  }

  /** The backing array itself (its first size() slots hold the values), for sorting in place. */
  public int[] rawArray() {
    // Slots past size() hold no list values, so sort only the range from 0 to size().
    return _data;
  }
}

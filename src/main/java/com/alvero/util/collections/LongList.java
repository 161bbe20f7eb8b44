/*
 * Trove long list subclass with a shared empty instance and a capacity constructor.
 */
package com.alvero.util.collections;

import gnu.trove.list.array.TLongArrayList;

/** A growable list of longs. */
public class LongList extends TLongArrayList {
  /** A shared empty list, for use as a default; it must not be changed. */
  public static final LongList EMPTY = new LongList(0);

  public LongList() {
    super();
  }

  /**
   * The capacity only presizes storage; size() stays 0.
   */
  public LongList(int capacity) {
    super(capacity);
  }
}

package com.alvero.util.collections;

import gnu.trove.list.array.TLongArrayList;

/** A growable list of longs. */
public class LongList extends TLongArrayList {
  public LongList() {
    super();
  }

  public LongList(int capacity) {
    super(capacity);
  }
}

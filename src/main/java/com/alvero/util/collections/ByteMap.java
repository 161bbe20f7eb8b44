/*
 * Subclass of Trove's TIntByteHashMap that adds no behavior beyond its two constructors.
 */
package com.alvero.util.collections;

import gnu.trove.map.hash.TIntByteHashMap;

/** A hash map from int keys to byte values, e.g. small per-object counts or flags. */
public class ByteMap extends TIntByteHashMap {
  public ByteMap() {
    super();
  }

  public ByteMap(int capacity, float loadFactor) {
    super(capacity, loadFactor);
  }
}

/*
 * Trove map from primitive long keys to objects, with default and presized constructors.
 */
package com.alvero.util.collections;

import gnu.trove.map.hash.TLongObjectHashMap;

/** A hash map from long keys to objects. */
public class LongObjectMap<V> extends TLongObjectHashMap<V> {
  public LongObjectMap() {
    super();
  }

  public LongObjectMap(int capacity) {
    super(capacity);
  }
}

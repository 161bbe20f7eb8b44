/*
 * Trove map from primitive int keys to objects, exposing its three constructors and adding nothing
 * else.
 */
package com.alvero.util.collections;

import gnu.trove.map.hash.TIntObjectHashMap;

/** A hash map from int keys to objects. */
public class IntMap<V> extends TIntObjectHashMap<V> {
  public IntMap() {
    super();
  }

  public IntMap(int capacity) {
    super(capacity);
  }

  public IntMap(int capacity, float loadFactor) {
    super(capacity, loadFactor);
  }
}

/*
 * Object-to-int Trove map with an increment helper.
 */
package com.alvero.util.collections;

import gnu.trove.map.hash.TObjectIntHashMap;

/** A hash map from objects to int values, mostly counts or ids. */
public class CountingMap<K> extends TObjectIntHashMap<K> {
  public CountingMap() {
    super();
  }

  /** Adds the delta to the key's count; a missing key starts from 0. */
  public int add(K key, int delta) {
    // Returns the new value: add(k, 2) on an absent k gives 2, a second call gives 4.
    return adjustOrPutValue(key, delta, delta);
  }
}

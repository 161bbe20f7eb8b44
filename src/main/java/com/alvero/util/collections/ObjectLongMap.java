/*
 * Trove object-to-long hash map whose add keeps a running total per key, so add("a", 5) twice
 * leaves 10.
 */
package com.alvero.util.collections;

import gnu.trove.map.hash.TObjectLongHashMap;

/** A hash map from objects to long values. */
public class ObjectLongMap<K> extends TObjectLongHashMap<K> {
  public ObjectLongMap() {
    super();
  }

  /** Adds the delta to the key's value; a missing key starts from 0. */
  public long add(K key, long delta) {
    return adjustOrPutValue(key, delta, delta);
  }
}

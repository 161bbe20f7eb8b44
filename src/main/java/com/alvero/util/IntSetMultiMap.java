/*
 * Creates a key's IntSet lazily on its first put, so keys() lists only keys that were put at least
 * once.
 */
package com.alvero.util;

import com.alvero.util.collections.IntMap;
import com.alvero.util.collections.IntSet;

/** Multi-map from int keys to sets of int values; a value added twice for a key is kept once. */
public final class IntSetMultiMap {
  private final IntMap<IntSet> map = new IntMap<>();

  public void put(int key, int value) {
    IntSet values = map.get(key);
    if (values == null) {
      values = new IntSet();
      map.put(key, values);
    }
    values.add(value);
  }

  /** The key's values, or null when none was put for it. */
  public IntSet get(int key) {
    return map.get(key);
  }

  public int[] keys() {
    return map.keys();
  }
}

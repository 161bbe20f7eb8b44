package com.alvero.util;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntMap;

/**
 * Multi-map from int keys to int values, kept in the order added; a key that was never added
 * yields an empty array and a count of 0.
 */
public final class IntMultiMap {
  private final IntMap<IntArrayValue> map = new IntMap<>();

  public void add(int key, int value) {
    IntArrayValue values = map.get(key);
    if (values == null) {
      values = new IntArrayValue();
      map.put(key, values);
    }
    values.add(value);
  }

  public int[] get(int key) {
    IntArrayValue values = map.get(key);
    return values == null ? ArrayUtil.EMPTY_INTS : values.toArray();
  }

  public int getCount(int key) {
    IntArrayValue values = map.get(key);
    return values == null ? 0 : values.size();
  }

  /** The keys that have values, in no particular order. */
  public int[] keys() {
    return map.keys();
  }

  public void clear() {
    map.clear();
  }
}

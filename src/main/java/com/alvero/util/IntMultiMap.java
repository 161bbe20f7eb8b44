/*
 * Keeps each key's values in an IntArrayValue list and records every packed (key, value) pair in a
 * LongHashSet. A duplicate is therefore caught without scanning the key's list.
 */
package com.alvero.util;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntMap;
import com.alvero.util.collections.LongHashSet;

/**
 * Multi-map from int keys to sets of int values, kept in the order first added; a key that was
 * never added yields an empty array and a count of 0.
 */
public final class IntMultiMap {
  private final IntMap<IntArrayValue> map = new IntMap<>();
  private final LongHashSet pairs = new LongHashSet();

  /** A value the key already holds is not added again, so getCount counts distinct values. */
  public void add(int key, int value) {
    // The key goes in the high 32 bits and the value, masked, in the low 32; without the mask a
    // negative value would sign-extend over the key bits.
    if (!pairs.add((long) key << 32 | (value & 0xFFFFFFFFL))) {
      return;
    }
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
    // Both must be cleared together, or stale pairs would make later adds of the same pairs do
    // nothing.
    map.clear();
    pairs.clear();
  }
}

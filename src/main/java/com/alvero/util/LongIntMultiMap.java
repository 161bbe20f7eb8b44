/*
 * Maps each long key to an IntSet created on the first addValue for that key.
 */
package com.alvero.util;

import com.alvero.util.collections.IntSet;
import com.alvero.util.collections.LongObjectMap;


public final class LongIntMultiMap {
  private final LongObjectMap<IntSet> map = new LongObjectMap<IntSet>();

  public void addValue(long key, int value) {
    IntSet vector = map.get(key);
    if (vector == null) {
      vector = new IntSet();
      map.put(key, vector);
    }
    vector.add(value);
  }

  /**
   * Unknown keys yield the shared empty array and a count of 0. Reads never create a set, so
   * lookups do not grow the map.
   */
  public int[] getValues(long key) {
    IntSet vector = map.get(key);
    return vector == null ? ArrayUtil.EMPTY_INTS : vector.toArray();
  }

  public int getCount(long key) {
    IntSet vector = map.get(key);
    return vector == null ? 0 : vector.size();
  }
}

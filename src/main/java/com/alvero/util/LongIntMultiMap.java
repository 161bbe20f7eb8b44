package com.alvero.util;

import a.a.bp;
import a.a.x;

/**
 * multi-map from long keys to int values; a key that was never added yields an empty array and a
 * count of 0.
 */
public final class LongIntMultiMap {
  private final bp<x> map = new bp<x>();

  public void addValue(long key, int value) {
    x vector = map.d(key);
    // the value holder is created on the first add for a key.
    if (vector == null) {
      vector = new x();
      map.a(key, vector);
    }
    vector.e(value);
  }

  public int[] getValues(long key) {
    x vector = map.d(key);
    return vector == null ? ArrayUtil.EMPTY_INTS : vector.h();
  }

  public int getCount(long key) {
    x vector = map.d(key);
    return vector == null ? 0 : vector.b();
  }
}

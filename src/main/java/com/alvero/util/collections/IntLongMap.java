/*
 * Int-to-long Trove map with presizing constructors and an increment helper.
 */
package com.alvero.util.collections;

import gnu.trove.map.hash.TIntLongHashMap;

/** A hash map from int keys to long values. */
public class IntLongMap extends TIntLongHashMap {
  public IntLongMap() {
    super();
  }

  public IntLongMap(int capacity) {
    super(capacity);
  }

  public IntLongMap(int capacity, float loadFactor) {
    super(capacity, loadFactor);
  }

  /** Adds the delta to the key's value; a missing key starts from 0. */
  public long add(int key, long delta) {
    // delta serves as both adjustment and initial value, so add(1, 5) then add(1, 10) leaves 15.
    return adjustOrPutValue(key, delta, delta);
  }
}

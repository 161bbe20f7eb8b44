/*
 * Primitive int-to-int Trove map with an increment helper that avoids boxing.
 */
package com.alvero.util.collections;

import gnu.trove.map.hash.TIntIntHashMap;

/** A hash map from int keys to int values, mostly counts. */
public class IntCounterMap extends TIntIntHashMap {
  public IntCounterMap() {
    super();
  }

  public IntCounterMap(int capacity, float loadFactor) {
    super(capacity, loadFactor);
  }

  /** Adds the delta to the key's value; a missing key starts from 0. */
  public int add(int key, int delta) {
    // Returns the updated value; add(7, -3) on an absent key stores and returns -3.
    return adjustOrPutValue(key, delta, delta);
  }
}

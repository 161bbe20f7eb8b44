/*
 * Trove map from primitive long keys to int values, unchanged.
 */
package com.alvero.util.collections;

import gnu.trove.map.hash.TLongIntHashMap;

/** A hash map from long keys to int values. */
public class LongIntMap extends TLongIntHashMap {
  public LongIntMap() {
    super();
  }
}

/*
 * Trove set of primitive longs, adding nothing to TLongHashSet.
 */
package com.alvero.util.collections;

import gnu.trove.set.hash.TLongHashSet;

/** A hash set of longs. */
public class LongHashSet extends TLongHashSet {
  public LongHashSet() {
    super();
  }
}

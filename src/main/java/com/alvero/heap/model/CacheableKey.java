/*
 * Caches a key's position in a snapshot's frameTable: the first nodeIndex call looks it up, and
 * later calls return that value whatever snapshot they pass.
 */
package com.alvero.heap.model;

import com.alvero.n.r.retention.RetainedNode;
import org.jetbrains.annotations.NotNull;

public abstract class CacheableKey implements RetainedNode, Comparable<CacheableKey> {
  private Integer cachedHash;

  @Override
  public final int nodeIndex(@NotNull HeapSnapshot snapshot) {
    if (snapshot == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (cachedHash != null) {
      return cachedHash;
    }
    cachedHash = snapshot.frameTable.indexOf(this);
    return cachedHash;
  }
}

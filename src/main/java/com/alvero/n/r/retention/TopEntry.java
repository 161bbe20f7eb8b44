/*
 * A TopEntries list node pairing a heap node id with its retained size, the ordering key.
 */
package com.alvero.n.r.retention;

import com.alvero.util.collections.LinkedNode;


public final class TopEntry extends LinkedNode {
  public final int nodeId;
  public final long retainedSize;

  public TopEntry(int nodeId, long retainedSize) {
    this.nodeId = nodeId;
    this.retainedSize = retainedSize;
  }
}

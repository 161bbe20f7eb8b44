/*
 * Holds one class's collections as a chunk entry and precomputes two summary figures from the
 * per-collection ChainNode records kept in the id map.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntMap;
import com.alvero.deobfuscator.ClassName;
import com.alvero.deadlock.Formats;

final class CollectionGroup extends ChunkEntry {
  public CollectionGroup(ClassName className, int[] selection, IntMap<ChainNode> map) {
    super(serialize(className), selection, selection.length, className);
    if (className == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (map == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    // Each id in selection must have a ChainNode in map. For example, nodes with ratios 12.5 and
    // 40.0 and sizes 2000 and 4096 give 40.0 bytes per element (the largest ratio) and 6096 bytes
    // in total.
    double bytesPerElement = 0;
    long totalBytes = 0;
    for (int i : selection) {
      ChainNode value = map.get(i);
      bytesPerElement = Double.max(bytesPerElement, value.ratio);
      totalBytes += value.size;
    }
    this.bytesPerElement = bytesPerElement;
    this.totalBytes = totalBytes;
  }

  @Override protected String describeRange(int start, int count) {
    return Formats.formatCountWithUnit(count, "collection");
  }

  final double bytesPerElement;
  final long totalBytes;
}

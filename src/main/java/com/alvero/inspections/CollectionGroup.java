package com.alvero.inspections;

import a.a.ap;
import com.alvero.core.ClassSource;
import com.alvero.ui.text.CountFormatter;

/**
 * The count is the number of collections. Bytes per element is the largest ratio among them, and
 * total bytes is the sum of their sizes.
 */
final class CollectionGroup extends ChunkEntry {
  public CollectionGroup(ClassSource className, int[] selection, ap<ChainNode> map) {
    super(describeSource(className), selection, selection.length, className);
    if (className == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (map == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    double bytesPerElement = 0;
    long totalBytes = 0;
    for (int i : selection) {
      // Each selected id needs a node in map. A null here throws NullPointerException on the next
      // line.
      ChainNode value = map.e(i);
      bytesPerElement = Double.max(bytesPerElement, value.ratio);
      totalBytes += value.size;
    }
    this.bytesPerElement = bytesPerElement;
    this.totalBytes = totalBytes;
  }

  @Override protected String describeRange(int start, int count) {
    return CountFormatter.formatCountWithUnit(count, "collection");
  }

  final double bytesPerElement;
  final long totalBytes;
}

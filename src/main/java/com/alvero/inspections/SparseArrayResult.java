/*
 * The result row for one bucket of sparse arrays. It stores the figure shown in the "% of 'null'"
 * column and the waste in bytes, and describes its size as a number of arrays.
 */
package com.alvero.inspections;

import com.alvero.deobfuscator.ClassName;
import com.alvero.deadlock.Formats;

final class SparseArrayResult extends ChunkEntry {
  final int nullCount;
  final long wasteBytes;

  public SparseArrayResult(ClassName source, int[] ids, int nonNullCount, long wasteBytes) {
    // requireSource runs inside the super arguments, since no statement may precede the super
    // call, so a null name is rejected before serialize receives it.
    super(serialize(requireSource(source)), ids, 0, source);
    this.nullCount = nonNullCount;
    this.wasteBytes = wasteBytes;
  }

  private static ClassName requireSource(ClassName source) {
    if (source == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return source;
  }

  @Override
  protected String describeRange(int start, int end) {
    // Only end is formatted; start plays no part in the text.
    return Formats.formatCountWithUnit(end, "array");
  }
}

/*
 * Leaf result row for one group of zero-length arrays of a class. It holds the number of arrays in
 * the group as length and the group's wasted bytes. getSize reports that count, and the row has no
 * children.
 */
package com.alvero.inspections;

import com.alvero.deobfuscator.ClassName;
import com.alvero.heap.model.Columns;
import com.alvero.deadlock.Formats;

final class ZeroLengthArray extends ChunkEntry {
  final int length;
  final long wasteSize;

  public ZeroLengthArray(ClassName type, int[] children, long wasteSize) {
    super(serialize(type), children, wasteSize, type);
    if (type == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.length = children.length;
    this.wasteSize = wasteSize;
  }

  @Override
  protected String describeRange(int source, int count) {
    return Formats.formatCountWithUnit(count, "array");
  }

  @Override
  public int getSize() {
    return this.length;
  }

  @Override
  public int childCount() {
    return 0;
  }

  @Override
  public Columns getChild(int index) {
    // childCount is 0, so there is no valid index to ask for.
    throw new UnsupportedOperationException();
  }
}

/*
 * Chunk entry for one class's group of retained objects. It is built from the serialized class
 * name and records how many objects it holds.
 */
package com.alvero.inspections;

import com.alvero.deobfuscator.ClassName;
import com.alvero.deadlock.Formats;

final class RetainerChain extends ChunkEntry {
  final int length;

  public RetainerChain(ClassName node, int[] ids, long size) {
    super(serialize(node), ids, size, node);
    length = ids.length;
  }

  @Override
  protected String describeRange(int minValue, int maxValue) {
    // Only the upper bound is shown, as an object count.
    return Formats.formatCountWithUnit(maxValue, "object");
  }
}

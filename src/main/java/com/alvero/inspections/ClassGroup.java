/*
 * A results-table node that groups object ids under one class descriptor. It keeps the array
 * length as objectCount, which the Objects column sorts and draws bars by, and it labels its range
 * by the maximum count.
 */
package com.alvero.inspections;

import com.alvero.deobfuscator.ClassName;
import com.alvero.deadlock.Formats;

final class ClassGroup extends ChunkEntry {
  final int objectCount;

  public ClassGroup (ClassName descriptor, final int[] objects, final long shallowSize) {
    super(serialize(descriptor), objects, shallowSize, descriptor);
    // For example, an array of 5 ids gives an objectCount of 5.
    objectCount = objects.length;
  }


  @Override
  protected String describeRange (final int valueMin, final int valueMax) {
    return Formats.formatCountWithUnit(valueMax, "object");
  }
}

/*
 * Groups arrays of one class into a chunk entry whose text comes from the class name and whose
 * byte total is zero. Its ranges are described as a count of arrays.
 */
package com.alvero.inspections;

import com.alvero.deobfuscator.ClassName;
import com.alvero.deadlock.Formats;

final class ArrayGroup extends ChunkEntry {
  public ArrayGroup(ClassName cls, int[] induces) {
    super(serialize(cls), induces, 0L, cls);
    if (cls == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }

  @Override protected String describeRange(int start, int count) {
    return Formats.formatCountWithUnit(count, "array");
  }
}

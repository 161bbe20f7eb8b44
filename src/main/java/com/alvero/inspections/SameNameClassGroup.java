/*
 * Chunk entry for classes that share one name. It holds how many distinct loaders define them and
 * has a zero byte total.
 */
package com.alvero.inspections;

import com.alvero.deobfuscator.ClassName;
import com.alvero.ui.RichTextBuilder;
import com.alvero.util.Asserts;

final class SameNameClassGroup extends ChunkEntry {
  public SameNameClassGroup(ClassName cls, int loadersCount, int[] induces) {
    super(createText(cls.getName()), induces, 0L, cls);
    this.loaderCount = loadersCount;
  }

  /**
   * Builds the row text from the plain class name alone.
   */
  protected static RichTextBuilder createText(String className) {
    if (className == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    RichTextBuilder out = new RichTextBuilder();
    out.append(className);
    if (out == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return out;
  }

  @Override
  protected String describeRange(int start, int count) {
    // Ranges are described by the source class's display name, not by a count.
    final ClassName cls = getSource();
    if (cls == null) {
      Asserts.fail();
    }
    return "Classes " + cls.getDisplayName();
  }

  final int loaderCount;
}

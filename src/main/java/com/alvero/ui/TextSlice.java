/*
 * Holds a char array along with the heap snapshot and offset it came from. getChars returns the
 * stored array itself. readChars asks the snapshot for length chars starting at offset and falls
 * back to the stored array when the snapshot returns null, in which case the result's length need
 * not equal length.
 */
package com.alvero.ui;

import com.alvero.heap.model.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

public final class TextSlice {
  private final char[] chars;
  private final HeapSnapshot source;
  private final int offset;

  public TextSlice(@NotNull char[] chars, @NotNull HeapSnapshot source, int offset) {
    if (chars == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (source == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.chars = chars;
    this.source = source;
    this.offset = offset;
  }

  public char[] getChars() {
      char[] r = chars;

      return r;
  }

  public char[] readChars(int length) {
      char[] r = source.readCharsRange(offset, 0, length, true);
      if (r == null)
        r = chars;

      return r;
  }
}

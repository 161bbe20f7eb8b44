package com.alvero.heap.writer;

/**
 * What the bytes of a primitive array hold, as found by scanning them.
 */
public enum ContentKind {
  /** No elements. */
  EMPTY,
  /** Every byte is zero. */
  ALL_ZEROS,
  /** Every element has the same value, which is not zero. */
  ALL_SAME_NON_ZERO,
  /** Anything else. */
  OTHER
}

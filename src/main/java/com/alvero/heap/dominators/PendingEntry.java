package com.alvero.heap.dominators;

import collections.primitive.IntArrayValue;

/**
 * Mutable holder whose package-visible fields are assigned directly.
 */
class PendingEntry {
  long size;
  IntArrayValue ref;
  int generation;
}

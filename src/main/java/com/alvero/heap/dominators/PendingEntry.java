/*
 * Plain mutable holder of a size, an int array value and a generation.
 */
package com.alvero.heap.dominators;

import com.alvero.util.collections.IntArrayValue;


class PendingEntry {
  long size;
  IntArrayValue ref;
  int generation;
}

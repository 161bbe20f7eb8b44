/*
 * Holds mutable counters that SelectedClassStats adds into, one instance per class.
 */
package com.alvero.heap.dominators;

/**
 * Object count and shallow size of one class in ObjectCounts.
 */
final class CountAndSize {
  int count;
  long size;
}

/*
 * A callback interface: the caller hands each element of a primitive array to processValue as raw
 * long bits, together with its long index.
 */
package com.alvero.heap.model;

/**
 * Receives the elements of a primitive array from HeapSnapshot.forEachValue, as raw bits with
 * their index.
 */
public interface ArrayValueProcessor {
  void processValue(long value, long index);
}

/*
 * Stores IntBiMap's per-key slot numbers in a plain int array of n entries, which IntBiMap.create
 * picks when the values are too many for CompactIntBiMap's 16-bit slots.
 */
package com.alvero.heap.model;

import org.jetbrains.annotations.NotNull;

final class ArrayIntBiMap extends IntBiMap {

  private final int[] slots;

  private ArrayIntBiMap(int n, @NotNull int[] mapValues) {
    super(mapValues, null);

    if (mapValues == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    slots = new int[n];
  }

  @Override
  public int getSlot(int index) {
    return slots[index];
  }

  @Override
  public void setSlot(int index, int slot) {
    slots[index] = slot;
  }

  public ArrayIntBiMap(int n, int[] mapValues, ConstructorTag tag) {
    this(n, mapValues);
  }

}

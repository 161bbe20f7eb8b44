/*
 * Maps int keys to int values through slot numbers that a subclass stores per key, so keys must
 * lie below its n, and a key never set reads slot 0, which holds -1. index maps each constructor
 * value to its position, which picks the forward and reverse slots. putReverse writes both slots
 * of a position, so a key pointing at either reads the same reverse value.
 */
package com.alvero.heap.model;

import com.alvero.util.collections.IntCounterMap;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;

public abstract class IntBiMap {

  @NotNull
  private final IntCounterMap index;

  private final int size;

  // Slot 0 is unused; slots 1..size hold the initial values, size+1..2*size hold overridden ones
  @NotNull
  private final int[] forward;

  @NotNull
  private final int[] reverse;

  private IntBiMap(@NotNull int[] values) {
    if (values == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    index = new IntCounterMap();
    size = values.length;

    forward = new int[size * 2 + 1];
    Arrays.fill(forward, -1);

    reverse = new int[forward.length];
    Arrays.fill(reverse, -1);

    for (int i = 0; i < size; i++) {
      int key = values[i];
      if (key == 0) {
        Asserts.fail();
      }
      index.add(key, i);
      forward[forwardSlot(i)] = key;
    }

    index.compact();
  }

  private int forwardSlot(int index) {
    return index + 1;
  }

  private int reverseSlot(int index) {
    return size + index + 1;
  }

  @NotNull
  public static IntBiMap create(int n, @NotNull int[] mapValues) {
    if (mapValues == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    // 1000 values need slots up to 2000, so the short-slot variant is chosen.
    IntBiMap result = CompactIntBiMap.canUseShortSlots(mapValues.length) ? new CompactIntBiMap(n, mapValues, null) : new ArrayIntBiMap(n, mapValues, null);
    if (result == null)
      throw new IllegalStateException("Method must not return null");
    return result;
  }

  protected abstract int getSlot(int index);

  protected abstract void setSlot(int index, int slot);

  public int get(int key) {
    int slot = getSlot(key);
    return forward[slot];
  }

  public int getReverse(int key) {
    int slot = getSlot(key);
    return reverse[slot];
  }

  /**
   * With values {10, 20}, forward is [-1, 10, 20, -1, -1]: put(5, 20) finds 20 at position 1 and
   * sets slot 2, so get(5) is 20; put(10, 7) uses slot 3 and writes forward[3] = 7.
   */
  public void put(int key, int value) {
    if (value == 0) {
      Asserts.fail();
    }

    int slot;

    synchronized (index) {
      if (index.contains(key)) {
        slot = reverseSlot(index.get(key));
        forward[slot] = value;
      } else {
        if (!index.contains(value)) {
          Asserts.fail();
        }
        slot = forwardSlot(index.get(value));
      }
    }

    // The lock covers only the index lookups; setSlot and the array writes run after it.
    setSlot(key, slot);

    if (get(key) != value) {
      Asserts.fail();
    }
  }

  public void putReverse(int key, int value) {
    if (key == 0) {
      Asserts.fail();
    }

    int i;
    synchronized (index) {
      if (!index.contains(key)) {
        Asserts.fail();
      }
      i = index.get(key);
    }

    int slot = reverseSlot(i);
    setSlot(key, slot);
    reverse[slot] = value;
    reverse[forwardSlot(i)] = value;

    if (getReverse(key) != value) {
      Asserts.fail();
    }
  }

  public IntBiMap(int[] values, ConstructorTag tag) {
    this(values);
  }
}

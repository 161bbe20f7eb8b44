/*
 * Stores IntBiMap slot numbers as unsigned 16-bit shorts, using half the memory of ArrayIntBiMap;
 * IntBiMap.create uses it when every slot fits.
 */
package com.alvero.heap.model;

import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

final class CompactIntBiMap extends IntBiMap {

  static final int MAX_SHORT_VALUE = 0xffff;

  @NotNull
  private final short[] slots;

  private CompactIntBiMap(int n, @NotNull int[] mapValues) {
    super(mapValues, null);

    if (mapValues == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    slots = new short[n];
  }

  /**
   * Slots reach 2 * valuesCount, so 32767 values give a top slot of 65534, which fits, while 32768
   * values would need 65536.
   */
  static boolean canUseShortSlots(int valuesCount) {
    return 2 * valuesCount < MAX_SHORT_VALUE;
  }

  @Override
  public int getSlot(int index) {
    int slot = slots[index] & 0xffff;
    return slot;
  }

  @Override
  public void setSlot(int index, int slot) {
    if (slot > 0xffff)
      Asserts.fail();
    slots[index] = (short) (slot & 0xffff);
  }

  public CompactIntBiMap(int n, int[] mapValues, ConstructorTag tag) {
    this(n, mapValues);
  }

}

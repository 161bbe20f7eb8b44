package com.alvero.collections.adapters;

/**
 * A cursor over (key,value) pairs in a map.
 * 
 */
public interface RangeCursor extends ObjectCursor {
  /**
   * @return The current key.
   */
  public int value();

  /**
   * @return The current value.
   */
  public int getUnitWeight();
}

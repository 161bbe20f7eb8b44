package com.alvero.snapshot;

/**
 * AllPoolsInfo (heap) and AggregatePoolInfo (non-heap) are the implementations for which isAggregate
 * returns true.
 */
public interface PoolInfo{
  boolean isAggregate();

  String getName();

  int getCount();

  int getLevel();

  long getCapacityLimit();

  long getSize();

  /**
   * Heap pools are listed apart from non-heap ones. The aggregate of all pools is not a heap pool.
   */
  default boolean isHeap() {
    return false;
  }
}

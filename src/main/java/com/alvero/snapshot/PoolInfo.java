package com.alvero.snapshot;

/**
 * AllPoolsInfo is the implementation for which isAggregate returns true.
 */
public interface PoolInfo{
  boolean isAggregate();

  String getName();

  int getCount();

  int getLevel();

  long getCapacityLimit();

  long getSize();
}

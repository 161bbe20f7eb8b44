/*
 * Stands for all non-heap pools as one PoolInfo, with a fixed name and fixed values 2 and 3 for
 * getCount and getLevel, where a single pool gives its own telemetry value ids.
 */
package com.alvero.snapshot;

/**
 * All non-heap pools together: telemetry columns 2 (used) and 3 (allocated), in KB, with the
 * non-heap limit of the database's call count 1. AllPoolsInfo is its heap counterpart.
 */
public final class AggregatePoolInfo implements PoolInfo {
  private final SnapshotDatabase pools;

  public AggregatePoolInfo(final SnapshotDatabase pools) {
    this.pools = pools;
  }

  @Override
  public boolean isAggregate() {
    return true;
  }

  @Override
  public String getName() {
    return "All Pools";
  }

  @Override
  public int getCount() {
    return 2;
  }

  @Override
  public int getLevel() {
    return 3;
  }

  @Override
  public long getCapacityLimit() {
    // -1 is the same value MemoryPoolInfo gives when the agent reports no usable maximum.
    return -1;
  }

  @Override
  public long getSize() {
    // Read from the database on each call rather than kept.
    return pools.getCallCount(1);
  }

  @Override
  public String toString() {
    return getName();
  }
}

/*
 * Presents every pool together as one aggregate entry with fixed answers: count 0, level 1 and
 * capacity limit -1. Its size is asked of the wrapped snapshot database on each call. Equality and
 * hash depend only on that database, so two instances over the same database are equal.
 */
package com.alvero.snapshot;

public final class AllPoolsInfo implements PoolInfo {
  private final SnapshotDatabase pools;

  public AllPoolsInfo(final SnapshotDatabase pools) {
    this.pools = pools;
  }

  @Override
  public boolean isAggregate() {
    return true;
  }

  @Override
  public String getName() {
    final String result = "All Pools";
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  public int getCount() {
    return 0;
  }

  @Override
  public int getLevel() {
    return 1;
  }

  @Override
  public long getCapacityLimit() {
    return -1;
  }

  @Override
  public long getSize() {
    return pools.getCallCount(6);
  }

  @Override
  public String toString() {
    return getName();
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (!(o instanceof AllPoolsInfo)) return false;
    final AllPoolsInfo that = (AllPoolsInfo)o;
    if (!pools.equals(that.pools)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    return pools.hashCode();
  }
}

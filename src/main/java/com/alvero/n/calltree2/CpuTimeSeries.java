/*
 * Time metric for the estimation call tree that reads a per-frame value from an id-to-long map.
 * The thread argument is ignored, so every thread shows the same figure. stackTimes carries the
 * bucketed statistics alongside the map for code that reads this metric.
 */
package com.alvero.n.calltree2;

import com.alvero.util.collections.IntLongMap;
import com.alvero.snapshot.CallBuckets;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.ProfileThread;
import com.alvero.ui.ValueFormat;

import org.jetbrains.annotations.NotNull;

public final class CpuTimeSeries extends ProfileMetric {
  private final IntLongMap times;
  public final CallBuckets stackTimes;

  /**
   * Only stackTimes is null-checked, yet times must be a non-null map, since every value read goes
   * through it.
   */
  public CpuTimeSeries(IntLongMap times, @NotNull CallBuckets stackTimes) {
    super();
    if (stackTimes == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.times = times;
    this.stackTimes = stackTimes;
  }

  @Override
  public long valueAt(int methodId) {
    return times.get(methodId);
  }

  @Override
  public long valueFor(ProfileThread thread, int methodId) {
    return valueAt(methodId);
  }

  /**
   * Reports a unit weight of one million to whatever consumes the metric.
   */
  @Override
  public long getUnitWeight() {
    return 1_000_000L;
  }

  @Override
  public ValueFormat getDisplayMode() {
    ValueFormat result = ValueFormat.VALUE_AS_IS;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  @NotNull
  public String getValue() {
    String result = "Time (ms)";
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  public final boolean isCounting() {
    return true;
  }

  @Override
  @NotNull
  public final String getDescription() {
    String result = "CPU time approximation";
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
}

/*
 * Supplies UsageListener with heap usage as a percentage of the heap maximum, computed by percent
 * from the used and maximum values in TelemetryValues. The threshold and minimum time default to
 * 95% and 10 seconds.
 */
package com.alvero.probes.triggers;

/**
 * A trigger that fires when the heap memory usage stays at or above the threshold for at least the
 * minimum time.
 */
@UILabel("Heap memory usage")
public final class HeapMemoryUsageListener extends UsageListener {
  @UILabel("Heap memory usage threshold, % of maximum")
  public int myUsageThresholdPercent = 95;

  @UILabel("Minimum time the usage stays above the threshold")
  public Duration myMinimumTimeToActivate = new Duration(10L);

  @Override
  protected int getUsagePercent() {
    return percent(TelemetryValues.ourHeapMemoryUsed, TelemetryValues.ourHeapMemoryMax);
  }

  @Override
  protected int getThresholdPercent() {
    return myUsageThresholdPercent;
  }

  @Override
  protected Duration getMinimumTimeToActivate() {
    return myMinimumTimeToActivate;
  }
}

/*
 * Supplies UsageListener with the current CPU percentage from TelemetryValues, together with a
 * threshold and a minimum time that default to 70% and 10 seconds.
 */
package com.alvero.probes.triggers;

/**
 * A trigger that fires when the CPU usage stays at or above the threshold for at least the
 * minimum time.
 */
@UILabel("CPU usage")
public final class CpuUsageListener extends UsageListener {
  @UILabel("CPU usage threshold, %")
  public int myUsageThresholdPercent = 70;

  /**
   * Duration(10L) means ten seconds.
   */
  @UILabel("Minimum time the usage stays above the threshold")
  public Duration myMinimumTimeToActivate = new Duration(10L);

  @Override
  protected int getUsagePercent() {
    return TelemetryValues.ourCpuUsagePercent;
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

/*
 * Subclasses supply only the three readings. shouldTrigger is called on each check with the
 * current uptime and keeps the start of the current at-threshold stretch in one field.
 */
package com.alvero.probes.triggers;

/**
 * Base of the triggers on a usage percent that must stay at or above a threshold for a minimum
 * time before the actions run.
 */
public abstract class UsageListener extends EventListener {
  /**
   * -1 while no stretch is running; otherwise the uptime of the first check that found the usage
   * at or above the threshold.
   */
  private long myAboveSinceMs = -1;

  /** The current usage, in percent, from TelemetryValues. */
  protected abstract int getUsagePercent();

  protected abstract int getThresholdPercent();

  protected abstract Duration getMinimumTimeToActivate();

  /**
   * True when the usage has been at or above the threshold since at least the minimum time ago.
   * The time restarts after each firing and whenever the usage drops below the threshold.
   */
  public boolean shouldTrigger(long uptimeMs) {
    if (isTriggerCountExceeded() || getUsagePercent() < getThresholdPercent()) {
      myAboveSinceMs = -1;
      return false;
    }
    if (myAboveSinceMs < 0) myAboveSinceMs = uptimeMs;
    // With a minimum of 10000 ms and the first qualifying check at uptime 5000, checks up to 14999
    // return false, and the check at 15000 returns true and resets.
    if (uptimeMs - myAboveSinceMs < getMinimumTimeToActivate().getMilliseconds()) return false;
    myAboveSinceMs = -1;
    return true;
  }

  static int percent(long used, long max) {
    return max <= 0 ? 0 : (int)(used * 100 / max);
  }
}

package com.alvero.deadlock;

/**
 * Unit that formatTime and formatTimeForMode pass on to Formats when formatting a time value.
 */
public enum TimeScale {
  MILLIS,
  SECONDS,
  MINUTES,
  HOURS
}

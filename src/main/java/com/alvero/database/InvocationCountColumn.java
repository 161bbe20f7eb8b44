/*
 * Defines a column whose per-thread value is the calculator's self time for the entry and whose
 * per-method value is the calculator's sample count. Values are reported as they are, with unit
 * weight 1, and the column is flagged as not time based.
 */
package com.alvero.database;

import com.alvero.snapshot.AsIsMetric;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.ValueKind;

public class InvocationCountColumn extends AsIsMetric {
  private final MethodTimeCalculator times;

  public InvocationCountColumn(MethodTimeCalculator times) {
    super();
    this.times = times;
  }

  @Override
  public long valueFor(ProfileThread thread, int frame) {
    // The calculator may raise a self time of 0 to at least 1 for entries that have inclusive time
    // when telemetry is on and the snapshot is not offline.
    return times.getSelfTime(thread, frame);
  }

  @Override
  public final boolean isCounting() {
    return TIME_BASED;
  }

  @Override
  public long valueAt(int metaIndex) {
    return times.getSamples(metaIndex);
  }

  @Override
  public final String getDescription() {
    return DESCRIPTION;
  }

  @Override
  public String getValue() {
    return NAME;
  }

  @Override
  public long getUnitWeight() {
    return PRECISION;
  }

  @Override
  public ValueKind getKind() {
    return ValueKind.CPU_INVOCATION_COUNT;
  }

  public static final boolean TIME_BASED = false;
  public static final int PRECISION = 1;

  public static final String NAME = "Count";
  public static final String DESCRIPTION = "Method invocation count";
}

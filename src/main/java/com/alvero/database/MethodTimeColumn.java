/*
 * Defines a column that shows inclusive time from a MethodTimeCalculator divided by 1000, with
 * labels that switch to sample wording when the snapshot has header data. Per-thread values divide
 * one entry's inclusive time, while per-method values come from the calculator's aggregated
 * totals.
 */
package com.alvero.database;

import com.alvero.snapshot.OwnValueMetric;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SettingsState;
import com.alvero.ui.ValueFormat;

public class MethodTimeColumn extends ProfileMetric {
  public MethodTimeColumn(MethodTimeCalculator stats) {
    super();
    this.stats = stats;
    // Read once at construction, so this column and the own-time column it creates keep the labels
    // chosen here.
    samples = stats.getTree().hasSnapshotHeaderData();
  }

  @Override
  public long valueFor(ProfileThread thread, int frame) {
    // Uses integer division, so 2500 gives 2, and a thread with no entry for the frame gives 0.
    return stats.getInclusiveTime(thread, frame) / MS_DIVISOR;
  }

  private final boolean samples;

  /**
   * The own-time column wraps this column and the same tree, with its label and description chosen
   * by the same samples flag.
   */
  public final OwnValueMetric createOwnTimeColumn() {
    return new OwnValueMetric(
      stats.getTree(), this,
      samples ? ("Own samples") : ("Own Time (ms)"),
      samples ? ("In how many samples the stack trace was hit, excluding subcalls") :
                ("Time spent in the method excluding time spent in subcalls")
    );
  }

  @Override
  public boolean isCounting() {
    return TIME_BASED;
  }

  @Override
  public long valueAt(int metaFrameIndex) {
    // No further division is done here, because compute already divided each entry by 1000 while
    // summing per method.
    return stats.getCpuTime(metaFrameIndex);
  }

  @Override
  public final String getDescription() {
    return samples ? ("In how many samples the stack trace was hit") : TIME_DESCRIPTION;
  }

  @Override
  public String getValue() {
    return samples ? ("Samples") : TIME_LABEL;
  }

  @Override
  public ValueFormat getDisplayMode() {
    return ValueFormat.VALUE_AS_IS;
  }

  @Override
  public final long getUnitWeight() {
    return MS_DIVISOR;
  }

  public SettingsState filter;

  private final MethodTimeCalculator stats;

  public static final boolean TIME_BASED = true;

  public static final String TIME_LABEL = "Time (ms)";
  public static final String TIME_DESCRIPTION = "Time spent in the method including time spent in subcalls";

  public static final int MS_DIVISOR = 1000;
}

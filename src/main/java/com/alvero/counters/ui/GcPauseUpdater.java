/*
 * Periodically recomputes the GC pause labels from the chart's current samples. The pause count is
 * the change of the count counter over all samples, the maximum is the largest raw duration
 * record, and the average is the summed duration divided by the count. Durations are formatted as
 * microseconds or milliseconds according to the stats' durationUnit.
 */
package com.alvero.counters.ui;

import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.deadlock.PeriodicUpdater;
import com.alvero.obfuscator.timeline.SampledRecordSource;
import com.alvero.obfuscator.timeline.TimeUnit2;

import javax.swing.JComponent;
import javax.swing.JLabel;

import static com.alvero.deadlock.Formats.formatDuration;
import static com.alvero.deadlock.Formats.formatInteger;
import static com.alvero.deadlock.Formats.formatMicros;
import static com.alvero.deadlock.TimeScale.MILLIS;

final class GcPauseUpdater extends PeriodicUpdater<SampleBlock> {
  final ChartPanel chart;
  final JLabel maxLabel;
  final JLabel avgLabel;
  final CallStats group;
  final JLabel pauseLabel;

  GcPauseUpdater(SnapshotDatabase records, JComponent owner, ChartPanel chart, JLabel maxLabel, JLabel avgLabel, CallStats group, JLabel pauseLabel) {
    super(records, owner);
    this.chart = chart;
    this.maxLabel = maxLabel;
    this.avgLabel = avgLabel;
    this.group = group;
    this.pauseLabel = pauseLabel;
  }

  @Override
  protected void refresh(int index) {
    SampledRecordSource r = chart.chart.getTimeIndex();
    int count = r.getCount();
    // With no samples, only the max and average labels are reset; the pause label keeps its
    // previous text.
    if (count == 0) {
      maxLabel.setText(formatDuration(-1));
      avgLabel.setText(formatDuration(-1));
      return;
    }
    long count1 = group.count.rangeValue(r, 0, count);
    pauseLabel.setText(formatInteger(count1));
    // The maximum is read from the raw record with the highest duration, and values are shown in
    // the durations' unit, milliseconds or microseconds.
    int i = group.durationMax.maxIndex(r, 0, count);
    long v = group.durationMax.rawValue(i);
    maxLabel.setText(formatPause(v));
    if (count1 > 0) {
      long dur = group.durationSum.rangeValue(r, 0, count);
      // Rounds half up: 7 over 2 pauses gives 3.5 + 0.5, which casts to 4.
      long value = (long) (+(double) dur / count1 + 0.5);
      avgLabel.setText(formatPause(value));
    } else {
      // A range with no pauses shows 0 ms instead of dividing by zero.
      avgLabel.setText(formatDuration(0, MILLIS));
    }
  }

  /** A pause duration in the durations' unit, microseconds or milliseconds. */
  private String formatPause(long value) {
    return group.durationUnit == TimeUnit2.DURATION_MKS ? formatMicros(value) : formatDuration(value, MILLIS);
  }
}

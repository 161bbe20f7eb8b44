/*
 * Header row showing the largest raw value of a counter in the sample range, with a name hyperlink
 * that jumps to the record holding the maximum of the current selection.
 */
package com.alvero.counters.ui;

import com.alvero.ui.Hyperlink;
import com.alvero.ui.SwingUtil;
import com.alvero.deadlock.GraphUtils;
import com.alvero.obfuscator.timeline.SampledRecordSource;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import org.jetbrains.annotations.NotNull;

import java.awt.event.ActionListener;

import javax.swing.JLabel;

final class MaxRow extends TelemetryRow {
  private final Counter counter;
  final ChartHeader header;

  public MaxRow(ChartHeader header, @NotNull String name, @NotNull Counter counter) {
    super(header, name);
    this.header = header;
    this.counter = counter;
  }

  @Override
  public JLabel createNameLabel(String name2) {
    // The lambda reads header only when clicked, which matters because the superclass constructor
    // calls this method before header is assigned.
    ActionListener runnable = e -> {
      PerformanceChartsPanel ana2 = SwingUtil.getAncestor(PerformanceChartsPanel.class, header);
      if (ana2 == null) Asserts.fail();
      SampledRecordSource idx = header.chart.chart.getTimeIndex();
      int[] range = ana2.getIndexRange(idx);
      int from = range[0];
      int to = range[1];
      // A from of -1 marks an empty selection, which is reported to the user as a
      // CleanupException.
      if (from == -1) {
        throw new CleanupException("The selection is empty");
      }
      int i = counter.maxIndex(idx, from, to);
      if (i == -1) {
        Asserts.fail();
      }
      // maxIndex yields a raw record index, not a sample index, and that raw index is what
      // fillSeries receives.
      GraphUtils.fillSeries(header.chart.database, header.chart.chart, i);
    };
    return new Hyperlink(name2 + ": ", "Navigate to maximum", runnable);
  }

  @Override
  public long computeValue(boolean showCurrentValue, int from, int to) {
    int index = counter.maxIndex(header.chart.chart.getTimeIndex(), from, to);
    return counter.rawValue(index);
  }
}

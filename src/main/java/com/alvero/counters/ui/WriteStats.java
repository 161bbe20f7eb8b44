/*
 * Charts bytes written. setCounterValue keeps only the bytes_sum counter, and collect adds one
 * chart in bytes per second with a RateCounter series and a header row over that counter. Every
 * other counter name is ignored. isEmpty, writeHistogram and collect all read bytesSum, so it must
 * be announced before any of them runs.
 */
package com.alvero.counters.ui;

import com.alvero.chart.series.AxisLayout;
import com.alvero.chart.series.Series;
import com.alvero.chart.series.SeriesStyle;
import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.ui.laf.LafTheme;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;

import java.util.ArrayList;
import java.util.Collections;

final class WriteStats extends CounterSource {
  static final String NAME = "write";

  private Counter bytesSum;

  public WriteStats(SnapshotDatabase snapshotDatabase, String name) {
    super(snapshotDatabase, name);
    if (snapshotDatabase == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (name == null) throw new IllegalArgumentException("Parameter 2 must not be null");
  }

  @Override
  protected boolean isEmpty() {
    // Availability depends on bytesSum alone. That field is set only when a "bytes_sum" counter
    // has been announced through setCounterValue.
    return bytesSum.endsEqual();
  }

  @Override
  public void setCounterValue(String str, int counterIndex) {
    if (str == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // A repeated bytes_sum replaces the earlier Counter.
    if ("bytes_sum".equals(str)) bytesSum = new Counter(this, counterIndex);
  }

  private Series<SampleBlock> writeHistogram() {
    Series series;
    // Uses the REMAINING theme colour and FILLED_HISTOGRAM style, with flags 0 and a convergence
    // factor of 1 as in the other sources.
    series = new RateCounter(database, bytesSum, SeriesStyle.FILLED_HISTOGRAM, LafTheme.REMAINING,
            "Write", 0, 1);
    if (series == null) throw new IllegalStateException("Method must not return null");
    return series;
  }

  @Override
  public void collect(AxisLayout<SampleBlock> axisLayout, ArrayList<ChartPanel> charts) {
    if (axisLayout == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (charts == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    // A single chart with flags 0, so this source adds exactly one panel per collect call.
    ChartPanel chart = new ChartPanel(axisLayout, this, 0, "Write bytes", TimeUnit2.BYTES_PER_SEC,
            Collections.singletonList(writeHistogram()));
    chart.header.addRow(new ValueRow(chart.header, "Write", bytesSum));
    charts.add(chart);
  }
}

/*
 * Turns a read-type counter into one chart titled Read bytes. The chart plots the bytes_sum field
 * as a filled rate histogram and shows a Read value row in its header.
 */
package com.alvero.counters.ui;

import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.chart.series.AxisLayout;
import com.alvero.chart.series.Series;
import com.alvero.chart.series.SeriesStyle;
import com.alvero.ui.laf.LafTheme;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;

final class ReadCounter extends CounterSource {
  static final String READ_TYPE = "read";
  /**
   * Set only when a bytes_sum field arrives through setCounterValue; other fields are ignored.
   */
  private Counter bytesCounter;

  public ReadCounter(@NotNull SnapshotDatabase database, @NotNull String name) {
    super(database, name);
  }

  @Override
  protected boolean isEmpty() {
    return bytesCounter.endsEqual();
  }

  @Override
  public void setCounterValue(@NotNull String key, int counterIndex) {
    if ("bytes_sum".equals(key)) {
      bytesCounter = new Counter(this, counterIndex);
    }
  }

  @NotNull
  private Series<SampleBlock> createHistogram() {
    // Rate series over bytesCounter, drawn in the theme's read colour under the label Read.
    return new RateCounter(database, bytesCounter, SeriesStyle.FILLED_HISTOGRAM, LafTheme.READ_COLOR, "Read", 0, 1L);
  }

  @Override
  public void collect(@NotNull AxisLayout<SampleBlock> layout, @NotNull ArrayList<ChartPanel> outCharts) {
    // Adds exactly one chart to outCharts for this counter.
    ChartPanel chart = new ChartPanel(layout, this, 0, "Read bytes", TimeUnit2.BYTES_PER_SEC, Collections.singletonList(createHistogram()));
    ChartHeader header = chart.header;
    header.addRow(new ValueRow(header, "Read", bytesCounter));
    outCharts.add(chart);
  }
}

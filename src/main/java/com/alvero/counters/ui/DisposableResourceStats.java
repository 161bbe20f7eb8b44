/*
 * Turns open and close counters of disposable resources into three charts. The first shows opens,
 * closes and a derived remaining count. The second shows the average and max lifetime of closed
 * resources, and the third the average and max age of resources still open. collect builds the
 * charts in that order and appends each one to charts. Most line series read counter fields
 * through the owner reference they hold, so they use whatever Counter a field holds when
 * computeValue runs.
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
import java.util.Arrays;

/**
 * Counter source for resource open/close events. setCounterValue fills the counter fields by name, and
 * the series builders and collect read them afterwards.
 */
final class DisposableResourceStats extends CounterSource {
  static final String NAME = "disposable_resource";

  /**
   * open and close are read by isEmpty, the rate histograms, the header rows and RemainOpenedLine.
   */
  Counter open;
  Counter close;

  /**
   * Private, and reached only through the RatioCounter made in closedAverageLifetimeLine.
   */
  private Counter closedAgeSum;
  Counter recentClosedMaxAge;
  /**
   * The detail counters are indexed by the index that the matching max-age counter reports, so
   * each label belongs to the sample that holds the maximum.
   */
  Counter recentClosedMaxAgeDetail;
  Counter remainOpenedAvgAge;
  Counter remainOpenedMaxAge;
  Counter remainOpenedMaxAgeDetail;

  public DisposableResourceStats(SnapshotDatabase snapshotDatabase, String name) {
    super(snapshotDatabase, name);
    if (snapshotDatabase == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (name == null) throw new IllegalArgumentException("Parameter 2 must not be null");
  }

  @Override
  protected boolean isEmpty() {
    // Both the open and close counters are read here, so both must have been assigned through
    // setCounterValue before emptiness is asked.
    return open.endsEqual() && close.endsEqual();
  }

  @Override
  public void setCounterValue(String counterName, int counterIndex) {
    if (counterName == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Unknown names are ignored, and a repeated name replaces the earlier Counter. Fields that are
    // never announced stay null.
    switch (counterName) {
      case "open":
        open = new Counter(this, counterIndex);
        break;
      case "close":
        close = new Counter(this, counterIndex);
        break;
      case "closed_age_sum_ms":
        closedAgeSum = new Counter(this, counterIndex);
        break;
      case "recent_closed_max_age_ms":
        recentClosedMaxAge = new Counter(this, counterIndex);
        break;
      case "recent_closed_max_age_detail":
        recentClosedMaxAgeDetail = new Counter(this, counterIndex);
        break;
      case "remain_opened_avg_age_ms":
        remainOpenedAvgAge = new Counter(this, counterIndex);
        break;
      case "remain_opened_max_age_ms":
        remainOpenedMaxAge = new Counter(this, counterIndex);
        break;
      case "remain_opened_max_age_detail":
        remainOpenedMaxAgeDetail = new Counter(this, counterIndex);
        break;
    }
  }

  public final Series<SampleBlock> openedHistogram() {
    Series series;
    // Opened and Closed use the same non-filled style with different theme colours. They share the
    // Open/close chart with the remain-opened line.
    series = new RateCounter(database, open, SeriesStyle.NON_FILLED_HISTOGRAM, LafTheme.OPENED,
            "Opened", 0, 1);
    if (series == null) throw new IllegalStateException("Method must not return null");
    return series;
  }

  public final Series<SampleBlock> closedHistogram() {
    Series series;
    series = new RateCounter(database, close, SeriesStyle.NON_FILLED_HISTOGRAM, LafTheme.CLOSED,
            "Closed", 0, 1);
    if (series == null) throw new IllegalStateException("Method must not return null");
    return series;
  }

  public final Series<SampleBlock> remainOpenedLine() {
    Series series;
    // Uses DOMINATING_LINE style. The value at each point is open minus close, computed in
    // RemainOpenedLine.
    series = new RemainOpenedLine(this, database, SeriesStyle.DOMINATING_LINE, LafTheme.REMAINING,
            "Remain opened", 0, 1);
    if (series == null) throw new IllegalStateException("Method must not return null");
    return series;
  }

  public final Series<SampleBlock> averageLifetimeLine() {
    Series series;
    // The average age of still-open resources comes straight from remainOpenedAvgAge. The closed
    // variant below goes through a RatioCounter over close and closedAgeSum instead.
    series = new AverageLifetimeLine(this, database, SeriesStyle.FILLED_HISTOGRAM, LafTheme.AVERAGE,
            "Average lifetime", 0, 1);
    if (series == null) throw new IllegalStateException("Method must not return null");
    return series;
  }

  public final Series<SampleBlock> maxLifetimeLine() {
    Series series;
    series = new MaxLifetimeLine(this, database, SeriesStyle.NON_FILLED_HISTOGRAM, LafTheme.MAXIMUM,
            "Max lifetime", 0, 1);
    if (series == null) throw new IllegalStateException("Method must not return null");
    return series;
  }

  public final Series<SampleBlock> closedAverageLifetimeLine() {
    Series series;
    series = new AverageLifetimeClosedLine(this, database, SeriesStyle.FILLED_HISTOGRAM,
            LafTheme.AVERAGE, "Average lifetime", 0, 1, new RatioCounter(close, closedAgeSum));
    if (series == null) throw new IllegalStateException("Method must not return null");
    return series;
  }

  public final Series<SampleBlock> closedMaxLifetimeLine() {
    Series series;
    series = new MaxLifetimeClosedLine(this, database, SeriesStyle.NON_FILLED_HISTOGRAM,
            LafTheme.MAXIMUM, "Max lifetime", 0, 1);
    if (series == null) throw new IllegalStateException("Method must not return null");
    return series;
  }

  @Override
  public void collect(AxisLayout<SampleBlock> axisLayout, ArrayList<ChartPanel> charts) {
    if (axisLayout == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (charts == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    // The Open/close chart uses flags 0 and per-second units. Its header rows show the opened and
    // closed counters.
    ChartPanel openCloseChart = new ChartPanel(axisLayout, this, 0, "Open/close",
            TimeUnit2.ABSOLUTE_PER_SEC, Arrays.asList(openedHistogram(), closedHistogram(), remainOpenedLine()));
    openCloseChart.header.addRow(new ValueRow(openCloseChart.header, "Opened", open));
    openCloseChart.header.addRow(new ValueRow(openCloseChart.header, "Closed", close));
    charts.add(openCloseChart);

    // Both lifetime charts use flags 1 and millisecond durations, which matches the _ms counter
    // names. The closed chart's header has only a max row, taken from recentClosedMaxAge.
    ChartPanel lifetimeChart = new ChartPanel(axisLayout, this, 1, "Lifetime of Closed",
            TimeUnit2.DURATION_MS, Arrays.asList(closedAverageLifetimeLine(), closedMaxLifetimeLine()));
    lifetimeChart.header.addRow(new MaxRow(lifetimeChart.header, "Max lifetime", recentClosedMaxAge));
    charts.add(lifetimeChart);

    ChartPanel chart = new ChartPanel(axisLayout, this, 1, "Lifetime of Remaining Opened", TimeUnit2.DURATION_MS,
            Arrays.asList(averageLifetimeLine(), maxLifetimeLine()));
    // The remaining-opened header shows the max from remainOpenedMaxAge and has no average row.
    chart.header.addRow(new MaxRow(chart.header, "Max lifetime", remainOpenedMaxAge));
    charts.add(chart);
  }
}

/*
 * Contention tree model tied to a panel and its monitor statistics.
 */
package com.alvero.monitor.contention;

import com.alvero.ui.AbstractDataRenderer;

import java.util.ArrayList;

class ThreadRowData extends AbstractMonitorTree {

  final MonitorPanel owner;
  final MonitorStats stats;

  ThreadRowData(
    MonitorPanel panel, ContentionTimeSeries contentionTimeSeries,
    ContentionCountSeries countSeries,
    AbstractDataRenderer tableTreeRenderer,
    ArrayList edges, ThreadRole[] roles, MonitorStats stats
  ) {
    super(
      contentionTimeSeries,
      countSeries,
      tableTreeRenderer,

      edges, roles);
    owner = panel;
    this.stats = stats;
  }

  @Override
  protected long[] getTotals() {
    // Duration comes first and total wait second, the same values the time and count series use as
    // their limits.
    return new long[] { stats.getDuration(), stats.getTotalWait()};
  }
}

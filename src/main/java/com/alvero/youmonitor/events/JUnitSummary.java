/*
 * Dashboard summary for JUnit. It reads the session's stats to show the total JUnit duration, the
 * number of JUnitTest events and the error count. It then adds a top-tests breakdown, or a
 * fallback message when there are none.
 */
package com.alvero.youmonitor.events;

import com.alvero.deadlock.Formats;
import com.alvero.youmonitor.dashboard.DashboardPanel2;
import com.alvero.youmonitor.dashboard.SummaryPanel;
import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.log.SessionStats;
import com.alvero.youmonitor.metrics.build.EventCountValue;

public final class JUnitSummary extends SummaryPanel {
  public JUnitSummary(final DashboardPanel2 panel) {
    super(panel);
    if (panel == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final Build build = panel.session;
    final SessionStats stats = build.getStatus();
    // Counted by the JUnitTest class, not by the other JUnit item types.
    final int count = stats.getTrend(new EventCountValue(JUnitTest.class)).intValue();
    addRows(
        "JUnit Summary",

        "JUnit duration",
        Formats.formatLongDuration(stats.getJunitTrend().getDuration()),

        "Tests",
        Formats.formatInteger(count),

        "Failed",
        Formats.formatInteger(stats.getErrorCount()));

    addSectionWithFallback("Top JUnit Tests", buildBreakdown(build, JUnitTest.class), "There are no tests");
  }
}

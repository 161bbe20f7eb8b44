/*
 * Fills a dashboard summary from the panel's session. It adds three rows (TestNG duration, the
 * number of TestMethod items, and the session's overall error count), then a breakdown section of
 * TestMethod items that shows its fallback text when there are none.
 */
package com.alvero.youmonitor.testng;

import com.alvero.deadlock.Formats;
import com.alvero.youmonitor.dashboard.DashboardPanel2;
import com.alvero.youmonitor.dashboard.SummaryPanel;
import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.log.SessionStats;

/**
 * Summary rows for the session's TestNG run, followed by its top test methods.
 */
public final class TestngSummary extends SummaryPanel {
  public TestngSummary(DashboardPanel2 panel) {
    super(panel);
    // Java requires super(panel) to come first, so this check only guards the read of
    // panel.session below.
    if (panel == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    Build build = panel.session;
    SessionStats stats = build.getStatus();

    addRows("TestNG Summary",
        "TestNG duration", Formats.formatLongDuration(stats.getTestngTrend().getDuration()),
        "Tests", Formats.formatInteger(build.getItemsOf(TestMethod.class).size()),
        "Failed", Formats.formatInteger(stats.getErrorCount()));

    addSectionWithFallback("Top TestNG Tests", buildBreakdown(build, TestMethod.class), "There are no tests");
  }
}

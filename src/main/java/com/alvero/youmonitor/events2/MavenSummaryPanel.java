/*
 * Builds the Maven part of a session summary. It starts with a row block giving the Maven duration
 * and the project count. Then come the "Top Maven Projects" and "Top Maven Goals" breakdowns, each
 * replaced by a fallback message when it is empty.
 */
package com.alvero.youmonitor.events2;

import com.alvero.deadlock.Formats;
import com.alvero.youmonitor.dashboard.DashboardPanel2;
import com.alvero.youmonitor.dashboard.SummaryPanel;
import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.log.SessionStats;
import com.alvero.youmonitor.metrics.build.EventCountValue;

public final class MavenSummaryPanel extends SummaryPanel
{
  public MavenSummaryPanel(DashboardPanel2 dashboardPanel /*@NotNull*/)
  {
    super(dashboardPanel);

    Build build = dashboardPanel.session;
    SessionStats sessionStats = build.getStatus();
    // The project count is the session's event count trend for MavenProjectEvent, narrowed to int.
    int projects = sessionStats.getTrend(new EventCountValue(MavenProjectEvent.class)).intValue();

    addRows("Maven Summary",
      "Maven duration", Formats.formatLongDuration(sessionStats.getMavenTrend().getDuration()),
      "Projects", Formats.formatInteger(projects));

    // Sections appear in the order they are added, so projects come before goals.
    addSectionWithFallback("Top Maven Projects",
      buildBreakdown(build, MavenProjectEvent.class),
      "There are no Maven projects");

    addSectionWithFallback("Top Maven Goals",
      buildBreakdown(build, MavenMojoEvent.class),
      "There are no Maven goals");
  }
}

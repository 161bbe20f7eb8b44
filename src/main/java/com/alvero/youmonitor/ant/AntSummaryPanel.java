/*
 * Builds the Ant part of a session summary: a row block with the Ant duration and the number of
 * target and task nodes, then breakdown sections for targets and tasks that each show a fallback
 * sentence when empty.
 */
package com.alvero.youmonitor.ant;

import com.alvero.deadlock.Formats;
import com.alvero.youmonitor.dashboard.DashboardPanel2;
import com.alvero.youmonitor.dashboard.SummaryPanel;
import com.alvero.youmonitor.log.Build;

/**
 * Summary rows for the session's Ant run, followed by its top targets and tasks.
 */
public final class AntSummaryPanel extends SummaryPanel {
  public AntSummaryPanel(DashboardPanel2 panel) {
    super(panel);
    if (panel == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    Build build = panel.session;

    // Rows are passed as alternating labels and formatted values.
    addRows("Ant Summary",
        "Ant duration", Formats.formatLongDuration(build.getStatus().getAntTrend().getDuration()),
        "Targets", Formats.formatInteger(build.getItemsOf(AntTargetNode.class).size()),
        "Tasks", Formats.formatInteger(build.getItemsOf(AntTaskNode.class).size()));

    addSectionWithFallback("Top Ant Targets", buildBreakdown(build, AntTargetNode.class), "There are no Ant targets");
    addSectionWithFallback("Top Ant Tasks", buildBreakdown(build, AntTaskNode.class), "There are no Ant tasks");
  }
}

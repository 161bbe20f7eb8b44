/*
 * Renders chart tooltip rows for builds. For a ribbon row it first adds the build's display name
 * and its start time of day, and then adds the inherited rows. Other rows get only the inherited
 * rows.
 */
package com.alvero.youmonitor.metrics2;

import com.alvero.ui.FormPanel2;
import com.alvero.deadlock.Formats;
import com.alvero.chart.series.CurveChart;
import com.alvero.ui.chart.series.renderers.ValueLabelRenderer;
import com.alvero.youmonitor.log.Build;
import org.jetbrains.annotations.NotNull;

class StartTimeTooltip extends ValueLabelRenderer<Build> {
    final TrendChartFactory owner;

    public StartTimeTooltip(final TrendChartFactory owner) {
        this.owner = owner;
    }

    @Override
    public void paintRow(final @NotNull CurveChart<Build> chart, final int recordPos, final long time, final boolean forRibbon, final @NotNull FormPanel2 builder) {
        if (forRibbon) {
            Build build = chart.getTimeIndex().getRecord(recordPos);
            builder.addLabelRow(build.getDisplayName());
            builder.addLabelRow("Started: " + Formats.formatTimeOfDay(build.getStartTime()));
        }
        // Runs for ribbon and non-ribbon rows alike, so the base rows always come after the added
        // labels.
        super.paintRow(chart, recordPos, time, forRibbon, builder);
    }
}

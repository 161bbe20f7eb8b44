/*
 * Trend group showing average CPU percent per host, with one CpuSeries child for each host that
 * BuildMaxMemoryChart.collectMetrics finds across all builds.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.ui.laf.LafTheme;
import com.alvero.youmonitor.internal.HostInfo;
import com.alvero.youmonitor.log.LogSourceModel;
import com.alvero.youmonitor.metrics2.Trend;
import com.alvero.youmonitor.metrics2.TrendGroup;

import java.awt.Color;
import java.util.Set;

public final class BuildAverageCpuChart extends TrendGroup {

    public BuildAverageCpuChart(LogSourceModel logSource) {
        super(new AverageCpuModel());
        setUnit(TimeUnit2.PERCENTS);

        setName("Build Average CPU Usage");

        Set<HostInfo> hosts = BuildMaxMemoryChart.collectMetrics(logSource);

        Color color = LafTheme.SERIES_COLOR;
        for (HostInfo host : hosts) {
            Trend series = new CpuSeries(host);
            series.setColor(color);
            addChild(series);
            // Each next host gets a darker shade of the series colour so series stay apart; with
            // many hosts the shade drifts toward black.
            color = color.darker();
        }
    }
}

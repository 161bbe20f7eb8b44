/*
 * Trend group of maximum memory in bytes per host, with one MaxMemorySeries child per host
 * collected from every build of the log source, each drawn in a successively darker series colour.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.ui.laf.LafTheme;
import com.alvero.youmonitor.internal.HostInfo;
import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.log.LogSourceModel;
import com.alvero.youmonitor.metrics2.Trend;
import com.alvero.youmonitor.metrics2.TrendGroup;

import java.awt.Color;
import java.util.HashSet;

public final class BuildMaxMemoryChart extends TrendGroup {

    public BuildMaxMemoryChart(LogSourceModel logSource) {
        super(new MaxMemoryModel());

        setName("Build Max Memory");
        setUnit(TimeUnit2.BYTES);

        Color color = LafTheme.SERIES_COLOR;
        for (HostInfo host : collectMetrics(logSource)) {
            Trend series = new MaxMemorySeries(host);
            series.setColor(color);
            addChild(series);
            color = color.darker();
        }
    }

    /**
     * Gathers the hosts from each build's getTests list, keeping only those whose hostId names a
     * record in that same build; the HashSet relies on HostInfo equality to drop repeats, and its
     * iteration order sets the colour order.
     */
    public static HashSet<HostInfo> collectMetrics(LogSourceModel logSource) {
        HashSet<HostInfo> allHosts = new HashSet<>();
        for (Build build : logSource.getEvents()) {
            build.getTests().stream()
                    .filter(host -> build.findRecordByName(host.hostId) != null)
                    .forEach(allHosts::add);
        }
        return allHosts;
    }

}

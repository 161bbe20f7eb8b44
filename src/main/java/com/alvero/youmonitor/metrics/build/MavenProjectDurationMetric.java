/*
 * Duration trend for one Maven project: the project taken from MavenProjectDurationInfo keys the
 * MavenProjectNameValue function, matched on MavenProjectEvent names, and completes the "Maven
 * Project Duration: " label.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.DurationTrend;

public final class MavenProjectDurationMetric extends DurationTrend {

    public MavenProjectDurationMetric(MavenProjectDurationInfo info) {
        super(info);
        if (info == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.setFunction(new MavenProjectNameValue(info.project));
        this.setLabel("Maven Project Duration: " + info.project);
    }
}

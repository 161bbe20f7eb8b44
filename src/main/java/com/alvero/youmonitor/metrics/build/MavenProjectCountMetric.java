/*
 * Count trend for one Maven project: the project from MavenProjectInfo keys a MavenProjectValue
 * function, matched on MavenProjectEvent names, and completes the "Maven Project Count: " label.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.CountTrend;

public final class MavenProjectCountMetric extends CountTrend {

    public MavenProjectCountMetric(MavenProjectInfo info) {
        super(info);
        if (info == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.setFunction(new MavenProjectValue(info.project));
        this.setLabel("Maven Project Count: " + info.project);
    }
}

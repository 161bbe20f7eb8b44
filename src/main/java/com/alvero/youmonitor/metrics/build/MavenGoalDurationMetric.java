/*
 * Duration trend for one Maven goal: the goal taken from MavenGoalDurationInfo keys the
 * MavenGoalNameValue function and completes the "Maven Goal Duration: " label.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.DurationTrend;

public final class MavenGoalDurationMetric extends DurationTrend {

    public MavenGoalDurationMetric(MavenGoalDurationInfo info) {
        super(info);
        if (info == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.setFunction(new MavenGoalNameValue(info.goal));
        this.setLabel("Maven Goal Duration: " + info.goal);
    }
}

/*
 * Count trend for one Maven goal: the goal from MavenGoalInfo keys the installed MavenGoalValue
 * function and completes the "Maven Goal Count: " label.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.CountTrend;

public final class MavenGoalCountMetric extends CountTrend {

    public MavenGoalCountMetric(MavenGoalInfo info) {
        super(info);
        if (info == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.setFunction(new MavenGoalValue(info.goal));
        this.setLabel("Maven Goal Count: " + info.goal);
    }
}

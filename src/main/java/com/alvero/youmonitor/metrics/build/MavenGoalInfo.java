/*
 * Configuration for a Maven goal count trend; MavenGoalCountMetric reads goal, stored under the
 * JSON key "goal", and a null goal is refused.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.metrics2.TrendConfig;

public final class MavenGoalInfo extends TrendConfig {
    @SerializedName("goal")
    public final String goal;

    public MavenGoalInfo(String goal) {
        if (goal == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.goal = goal;
    }
}

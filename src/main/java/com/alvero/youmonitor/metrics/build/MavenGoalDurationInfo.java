/*
 * Configuration for a Maven goal duration trend; MavenGoalDurationMetric reads goal, which Gson
 * maps to the JSON key "goal", and null is refused.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.metrics2.TrendConfig;

public final class MavenGoalDurationInfo extends TrendConfig {
    @SerializedName("goal")
    public final String goal;

    public MavenGoalDurationInfo(String goal) {
        if (goal == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.goal = goal;
    }
}

/*
 * Configuration for a Maven project duration trend; MavenProjectDurationMetric reads project,
 * which Gson maps to the JSON key "project", and null is refused here.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.metrics2.TrendConfig;

public class MavenProjectDurationInfo extends TrendConfig {
    @SerializedName("project")
    public final String project;

    public MavenProjectDurationInfo(String project) {
        if (project == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.project = project;
    }
}

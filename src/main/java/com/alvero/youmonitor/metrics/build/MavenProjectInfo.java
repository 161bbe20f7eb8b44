/*
 * Configuration for a Maven project count trend; MavenProjectCountMetric reads project, stored
 * under the JSON key "project", and a null project is refused.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.metrics2.TrendConfig;

public final class MavenProjectInfo extends TrendConfig {
    @SerializedName("project")
    public final String project;

    public MavenProjectInfo(String project) {
        if (project == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.project = project;
    }
}

/*
 * Carries the root project name that GradleBuildDurationMetric matches builds against; Gson maps
 * the field to and from the JSON key project.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.metrics2.TrendConfig;
import org.jetbrains.annotations.NotNull;

public final class GradleBuildDurationData extends TrendConfig {
    @SerializedName("project")
    public final @NotNull String project;

    public GradleBuildDurationData(@NotNull String project) {
        this.project = project;
    }
}

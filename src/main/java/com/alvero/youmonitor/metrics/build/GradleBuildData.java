/*
 * Carries the root project name that GradleBuildCountMetric matches builds against; Gson maps the
 * field to and from the JSON key project.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.metrics2.TrendConfig;
import org.jetbrains.annotations.NotNull;

public final class GradleBuildData extends TrendConfig {
    @SerializedName("project")
    public final @NotNull String project;

    public GradleBuildData(@NotNull String project) {
        this.project = project;
    }
}

/*
 * Configures a count trend from GradleBuildData that matches GradleBuild events by root project
 * name against data.project, and labels the trend with that name.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.CountTrend;
import org.jetbrains.annotations.NotNull;

public final class GradleBuildCountMetric extends CountTrend {
    public GradleBuildCountMetric(@NotNull GradleBuildData data) {
        super(data);
        setFunction(new BuildNameProvider(data.project));
        setLabel("Gradle Build Count: " + data.project);
    }
}

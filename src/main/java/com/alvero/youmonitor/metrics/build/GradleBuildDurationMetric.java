/*
 * Configures a duration trend from GradleBuildDurationData, keying GradleBuild events by root
 * project name against data.project, with a label such as "Gradle Build Duration: app".
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.DurationTrend;
import org.jetbrains.annotations.NotNull;

public final class GradleBuildDurationMetric extends DurationTrend {
    public GradleBuildDurationMetric(@NotNull GradleBuildDurationData data) {
        super(data);
        setFunction(new BuildDurationProvider(data.project));
        setLabel("Gradle Build Duration: " + data.project);
    }
}

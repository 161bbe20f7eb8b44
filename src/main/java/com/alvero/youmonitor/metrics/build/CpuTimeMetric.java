package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.metrics.Aggregates;
import com.alvero.youmonitor.metrics2.NamedMetric;
import org.jetbrains.annotations.NotNull;

public final class CpuTimeMetric
extends NamedMetric {
    public CpuTimeMetric(@NotNull String metricName) {
        super(metricName);
    }

    /**
     * Averages the "com.alvero.cpu" values in the record view for name. Returns 0 when the build
     * has no such view.
     */
    public @NotNull Long getCpuTime(@NotNull Build build) {
        Aggregates aggregates = build.getRecordView(name);
        return aggregates == null ? 0 : aggregates.averageOf("com.alvero.cpu");
    }

    @Override
    public @NotNull Object evaluate(@NotNull Build build) {
        return getCpuTime(build);
    }
}

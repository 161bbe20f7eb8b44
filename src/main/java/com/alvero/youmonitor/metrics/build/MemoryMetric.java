package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.metrics.Aggregates;
import com.alvero.youmonitor.metrics2.NamedMetric;
import org.jetbrains.annotations.NotNull;

public final class MemoryMetric
extends NamedMetric {
    public MemoryMetric(@NotNull String metricName) {
        super(metricName);
    }

    /**
     * Takes the peak, not the average, of "com.alvero.memory" in the record view for name.
     * Returns 0 when the view is absent.
     */
    public @NotNull Long getMemoryUsage(@NotNull Build build) {
        Aggregates aggregates = build.getRecordView(name);
        return aggregates == null ? 0 : aggregates.maxOf("com.alvero.memory");
    }

    @Override
    public @NotNull Object evaluate(@NotNull Build build) {
        return getMemoryUsage(build);
    }
}

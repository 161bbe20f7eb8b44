/*
 * Configures a count trend from AntTargetData. Its function keys AntTargetNode events by node name
 * against data.target, and the label shows that target.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.CountTrend;
import org.jetbrains.annotations.NotNull;

public final class AntTargetCountMetric extends CountTrend {
    public AntTargetCountMetric(@NotNull AntTargetData data) {
        super(data);
        setFunction(new ProjectNameProvider(data.target));
        setLabel("Ant Target Count: " + data.target);
    }
}

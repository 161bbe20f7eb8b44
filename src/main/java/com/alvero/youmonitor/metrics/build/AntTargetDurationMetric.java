package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.DurationTrend;

public final class AntTargetDurationMetric extends DurationTrend {

    /**
     * Constructor for the AntTargetDurationMetric class
     * @param info Data set describing the Ant target to be tracked
     */
    public AntTargetDurationMetric(AntTargetInfo info) {
        super(info);
        if (info == null)  {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The key and the label both come from info.target, so they always name the same target,
        // e.g. "Ant Target Duration: compile".
        this.setFunction(new AntTargetNameValue(info.target));
        this.setLabel("Ant Target Duration: " + info.target);
    }
}

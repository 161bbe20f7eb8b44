/*
 * Configuration for an Ant target duration trend: AntTargetDurationMetric reads target to build
 * its key function and its label, and null is refused.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.metrics2.TrendConfig;

public final class AntTargetInfo extends TrendConfig {
    @SerializedName("target")
    public final String target;

    public AntTargetInfo(String target) {
        if (target == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.target = target;
    }
}

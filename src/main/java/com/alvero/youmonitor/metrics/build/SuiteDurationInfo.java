/*
 * Configuration for a test suite duration trend; className maps to the JSON key "class",
 * SuiteDurationMetric reads it, and null is refused.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.metrics2.TrendConfig;

public final class SuiteDurationInfo extends TrendConfig {
    @SerializedName("class")
    public final String className;

    public SuiteDurationInfo(String className) {
        if (className == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.className = className;
    }
}

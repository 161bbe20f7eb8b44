/*
 * Configuration for a Maven phase duration trend; MavenPhaseDurationMetric reads phase, which Gson
 * maps to the JSON key "phase", and null is refused here.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.metrics2.TrendConfig;

public final class MavenPhaseDurationInfo extends TrendConfig {
    @SerializedName("phase")
    public final String phase;

    public MavenPhaseDurationInfo(String phase) {
        if (phase == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.phase = phase;
    }
}

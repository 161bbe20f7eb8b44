/*
 * Configuration for a Maven phase count trend; MavenPhaseCountMetric reads phase, stored under the
 * JSON key "phase", and a null phase is refused.
 */
package com.alvero.youmonitor.metrics.build;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.metrics2.TrendConfig;

public final class MavenPhaseInfo extends TrendConfig {
    @SerializedName("phase")
    public final String phase;

    public MavenPhaseInfo(String phase) {
        if (phase == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.phase = phase;
    }
}

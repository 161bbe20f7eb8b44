/*
 * Duration trend for one Maven phase: the phase taken from MavenPhaseDurationInfo keys the
 * MavenPhaseNameValue function and completes the "Maven Phase Duration: " label.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.DurationTrend;

public final class MavenPhaseDurationMetric extends DurationTrend {

    public MavenPhaseDurationMetric(MavenPhaseDurationInfo info) {
        super(info);
        if (info == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.setFunction(new MavenPhaseNameValue(info.phase));
        this.setLabel("Maven Phase Duration: " + info.phase);
    }
}

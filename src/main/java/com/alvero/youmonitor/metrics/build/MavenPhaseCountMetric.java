/*
 * Count trend for one Maven phase: the phase from MavenPhaseInfo keys the installed
 * MavenPhaseValue function and completes the "Maven Phase Count: " label.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.CountTrend;

public class MavenPhaseCountMetric extends CountTrend {

    public MavenPhaseCountMetric(MavenPhaseInfo info) {
        super(info);
        if (info == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.setFunction(new MavenPhaseValue(info.phase));
        this.setLabel("Maven Phase Count: " + info.phase);
    }
}

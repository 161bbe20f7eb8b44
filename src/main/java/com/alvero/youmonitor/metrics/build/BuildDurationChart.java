/*
 * Duration trend named Build Duration whose value per build is the build's own duration, through
 * BuildDurationValue.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.DurationTrend;

public final class BuildDurationChart extends DurationTrend {

    public BuildDurationChart() {
        super(new BuildDurationModel());

        setFunction(new BuildDurationValue());
        setName("Build Duration");
    }
}

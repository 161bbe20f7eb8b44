package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.CountTrend;

/**
 * TotalTestCountMetric
 *
 * Measures the total number of tests executed during a build
 */
public final class TotalTestCountMetric extends CountTrend {

    /**
     * Takes no arguments because it measures one build-wide total with no key. Its config is an
     * empty TotalTestCountInfo.
     */
    public TotalTestCountMetric() {
        super(new TotalTestCountInfo());
        this.setFunction(new TotalTestCountValue());
        this.setName("Total Test Count");
        this.setFooter("Total test count");
    }
}

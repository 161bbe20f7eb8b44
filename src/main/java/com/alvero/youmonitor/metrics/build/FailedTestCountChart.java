/*
 * Absolute-unit trend of failed tests per build, drawn in the failure colour, with its value from
 * FailedTestCountValue and empty metric data as config.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.ui.laf.LafTheme;
import com.alvero.youmonitor.metrics2.Trend;

public final class FailedTestCountChart extends Trend {

    public FailedTestCountChart() {
        super(new EmptyMetricData());

        setFunction(new FailedTestCountValue());
        setUnit(TimeUnit2.ABSOLUTE);
        setName("Failed Test Count");
        setFooter("Failed test count");
        setColor(LafTheme.FAILURE_COLOR);
    }
}

/*
 * Count trend for one Ant task name from its config, using a name extractor and a label showing
 * that name.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.CountTrend;

public final class AntTaskCountChart extends CountTrend {

    public AntTaskCountChart(AntTaskCountInfo data) {
        super(data);

        setFunction(new AntTaskNameExtractor(data.taskName));
        setLabel("Ant Task Count: " + data.taskName);
    }
}

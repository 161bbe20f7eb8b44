/*
 * Duration trend for one Ant task name from its config, using a duration extractor keyed on that
 * name and a matching label.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.DurationTrend;

public final class AntTaskDurationChart extends DurationTrend {

    public AntTaskDurationChart(AntTaskDurationInfo entry) {
        super(entry);

        setFunction(new AntTaskDurationExtractor(entry.taskName));
        setLabel("Ant Task Duration: " + entry.taskName);
    }
}

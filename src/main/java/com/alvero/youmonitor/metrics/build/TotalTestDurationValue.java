package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.metrics2.CollectorBase;

/**
 * Collector that reads the build-wide test duration from the build status rather than from
 * individual events.
 */
public final class TotalTestDurationValue extends CollectorBase {

    /**
     * Returns the total test duration associated with a build
     * @param b The build object to measure
     * @return the total test duration
     */
    public Long totalTestDuration(Build b) {
        if (b == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Long duration = b.getStatus().getJunitTrend().getDuration();
        // The JUnit tests' duration, boxed; 0 when the build ran none.
        if (duration == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return duration;
    }


    /**
     * Returns the same Long as totalTestDuration, typed as Object.
     */
    @Override
    public Object evaluate(Build build) {
        if (build == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Long duration = totalTestDuration(build);
        if (duration == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return duration;
    }
}

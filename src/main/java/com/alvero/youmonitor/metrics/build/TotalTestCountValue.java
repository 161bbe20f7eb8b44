package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.metrics2.CollectorBase;

/**
 * Collector Class for recording the total number of tests executed during a build
 */
public final class TotalTestCountValue extends CollectorBase {

    public Long totalTestCount(Build b) {
        if (b == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The total comes from the build status, not from counting events. getTestCount() is
        // widened to long and boxed, so 42 becomes Long 42.
        Long count = (long) b.getStatus().getTestCount();
        if (count == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return count;
    }

    /**
     * Returns the same Long as totalTestCount, typed as Object.
     */
    @Override
    public Object evaluate(Build build) {
        if (build == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Long test = totalTestCount(build);
        if (test == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return test;
    }
}

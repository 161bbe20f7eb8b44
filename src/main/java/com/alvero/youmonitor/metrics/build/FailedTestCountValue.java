/*
 * Collector giving a build's failed test count as the error count of its status, widened to long.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.metrics2.CollectorBase;

public final class FailedTestCountValue extends CollectorBase {

    @Override
    public Long getValue(Build build) {
        return getFailedTestCount(build);
    }

    public Long getFailedTestCount(Build build) {
        return (long) build.getStatus().getErrorCount();
    }
    
}

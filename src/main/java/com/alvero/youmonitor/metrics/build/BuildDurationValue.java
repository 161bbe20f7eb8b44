/*
 * Collector returning each build's duration as its value; getDuration is split out so subclasses
 * can override it.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.metrics2.CollectorBase;

public class BuildDurationValue extends CollectorBase {

    @Override
    public Long getValue(Build build) {
        return getDuration(build);
    }

    public Long getDuration(Build build) {
        return build.getDuration();
    }

}

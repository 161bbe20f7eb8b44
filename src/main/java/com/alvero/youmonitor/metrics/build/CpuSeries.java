/*
 * Single-host trend of average CPU in percent, computed by CpuTimeMetric for the host's id, with
 * the host name as its footer.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.youmonitor.internal.HostInfo;
import com.alvero.youmonitor.metrics2.Trend;
import com.alvero.youmonitor.metrics2.TrendConfig;

final class CpuSeries extends Trend {

    public CpuSeries(HostInfo host) {
        super(new TrendConfig());

        setFunction(new CpuTimeMetric(host.hostId));
        setName("Average CPU");
        setFooter(host.getHostName());
        setUnit(TimeUnit2.PERCENTS);
    }
}

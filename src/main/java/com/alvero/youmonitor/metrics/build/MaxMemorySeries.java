/*
 * Single-host trend of maximum memory in bytes, computed by MemoryMetric for the host's id, with
 * the host name as its footer.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.youmonitor.internal.HostInfo;
import com.alvero.youmonitor.metrics2.Trend;
import com.alvero.youmonitor.metrics2.TrendConfig;

final class MaxMemorySeries extends Trend {
    public MaxMemorySeries(HostInfo host) {
        super(new TrendConfig());

        setFunction(new MemoryMetric(host.hostId));
        setUnit(TimeUnit2.BYTES);
        setName("Max Memory Usage");
        setFooter(host.getHostName());
    }
}

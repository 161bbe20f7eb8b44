package com.alvero.deadlock;

import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.chart.series.DerivedSeries;
import com.alvero.chart.series.Series;
import com.alvero.util.Assertions;

/**
 * Derived series computing kernel CPU time as a percentage.
 *
 * Formula (per point):
 *
 * percent = (value / cpuCount / base) * 100
 *
 * Used in {@link CpuTelemetry} to build the kernel CPU percentage curve.
 */
final class KernelCpuPercent extends DerivedSeries<SampleBlock> {
    /**
     * Profiling session used to access the CPU count.
     */
    final SnapshotDatabase session;

    /**
     * Creates a derived series for kernel CPU percentage.
     *
     * @param source  base series (kernel CPU time)
     * @param context profiling session with CPU info
     */
    KernelCpuPercent(Series<SampleBlock> source, SnapshotDatabase context) {
        // The percentage is computed in combine. For example, value 1500 with 4 CPUs and base 500
        // gives 1500 / 4 / 500 × 100 = 75. Only the upper end is capped, at 100.
        super(source);

        // The session is kept so that the CPU count is read on every combine call, not fixed at
        // construction.
        this.session = context;
    }

    /**
     * Computes kernel CPU percentage for a single data point.
     *
     * Steps:
     * <ol>
     *   <li>Normalize by number of CPUs</li>
     *   <li>Divide by base</li>
     *   <li>Convert to percentage (×100)</li>
     *   <li>Clamp upper bound to 100%</li>
     * </ol>
     *
     * @param value raw kernel CPU time
     * @param base  divisor
     * @return CPU usage as percentage
     */
    @Override
    protected long combine(long value, long base) {
        // Number of CPUs
        long cpuCount = session.getProcessorCount();

        // Raw percentage before rounding
        double pct = (double) value / cpuCount / base * 100.0;

        // Round and cap at 100%
        return Math.min(100, Assertions.roundToLong(pct));
    }
}

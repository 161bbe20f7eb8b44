package com.alvero.deadlock;

import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.chart.series.DerivedSeries;
import com.alvero.chart.series.Series;
import com.alvero.util.Assertions;

/**
 * Derived series computing total (user + kernel) CPU usage percentage.
 *
 * Formula (per point):
 *
 * percent = (value / cpuCount / base) * 100
 *
 * Used in {@link CpuTelemetry} as the main CPU usage curve.
 */
final class TotalCpuPercent extends DerivedSeries<SampleBlock> {
    /**
     * Profiling session used to access the CPU count.
     */
    final SnapshotDatabase session;

    /**
     * Creates a derived series for total CPU percentage.
     *
     * @param source  base series (combined CPU time)
     * @param context profiling session with CPU info
     */
    TotalCpuPercent(Series<SampleBlock> source, SnapshotDatabase context) {
        // The percentage is computed in combine. For example, value 2000 with 2 CPUs and base 500
        // gives 200, which is returned as 100 because of the cap.
        super(source);

        // The session is kept so that the CPU count is read on every combine call.
        this.session = context;
    }

    /**
     * Computes total CPU usage percentage for a single data point.
     *
     * Steps:
     * <ol>
     *   <li>Normalize by number of CPUs</li>
     *   <li>Divide by base</li>
     *   <li>Convert to percentage (×100)</li>
     *   <li>Clamp upper bound to 100%</li>
     * </ol>
     *
     * @param value raw total CPU time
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

/*
 * Fills the memory, collector, class, thread and processor labels of a SummaryPanel from the
 * shared TelemetryReader each time PeriodicUpdater lets a refresh through. Values taken with
 * getIntValue use the depth passed in, while the getLongValue ones and the processor count take no
 * depth.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.RecordSource;
import com.alvero.snapshot.SampleBlock;

import javax.swing.JComponent;

class StatsUpdater extends PeriodicUpdater<SampleBlock> {
    final TelemetryReader stats;
    final SummaryPanel summary;

    StatsUpdater(SummaryPanel summary, RecordSource dataModel,
                 JComponent repaintTarget, TelemetryReader stats) {
        super(dataModel, repaintTarget);
        // The superclass constructor only registers the scheduler; it does not call refresh.
        this.summary = summary;
        this.stats = stats;
    }

    @Override
    protected void refresh(int depth) {
        // A long, so int readings multiplied by it are widened first: 3,000,000 times 1024 gives
        // 3,072,000,000, which would wrap as an int product.
        final long kilobyte = 1024L;
        int heapAllocated = stats.getIntValue(depth, 1);
        int limitCode = 0;
        summary.heapAllocatedLabel.setText(Formats.formatBytes(limitCode != 0 ? -1L : heapAllocated * kilobyte));
        summary.heapUsedLabel.setText(Formats.formatBytes(limitCode != 0 ? -1L : stats.getIntValue(depth, 0) * kilobyte));

        // heapLimitLabel, nonHeapLimitLabel, gcTimeLabel and threadsDaemonLabel are written only
        // when non-null; the other labels are written unconditionally.
        if (summary.heapLimitLabel != null) {
            summary.heapLimitLabel.setText(Formats.formatBytes(stats.getLongValue(6) * kilobyte));
        }

        summary.nonHeapAllocatedLabel.setText(Formats.formatBytes(stats.getIntValue(depth, 3) * kilobyte));
        summary.nonHeapUsedLabel.setText(Formats.formatBytes(stats.getIntValue(depth, 2) * kilobyte));

        if (summary.nonHeapLimitLabel != null) {
            summary.nonHeapLimitLabel.setText(Formats.formatBytes(stats.getLongValue(1) * kilobyte));
        }

        summary.gcCollectionsLabel.setText(Formats.formatValue(limitCode != 0 ? -1L : stats.getIntValue(depth, 1000)));

        if (summary.gcTimeLabel != null) {
            summary.gcTimeLabel.setText(Formats.formatDuration(stats.getIntValue(depth, 9)));
        }

        summary.classesLoadedLabel.setText(Formats.formatValue(stats.getIntValue(depth, 4)));
        summary.classesUnloadedLabel.setText(Formats.formatValue(stats.getLongValue(2)));

        summary.threadsLiveLabel.setText(Formats.formatValue(stats.getIntValue(depth, 5)));
        if (summary.threadsDaemonLabel != null) {
            summary.threadsDaemonLabel.setText(Formats.formatValue(stats.getIntValue(depth, 6)));
        }

        summary.threadsPeakLabel.setText(Formats.formatValue(stats.getLongValue(3)));
        summary.threadsStartedLabel.setText(Formats.formatValue(stats.getLongValue(4)));

        summary.processorsLabel.setText(Formats.formatValue(stats.getProcessorCount()));
    }
}

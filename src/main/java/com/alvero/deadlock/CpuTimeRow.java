/*
 * Shows a duration from the shared TelemetryReader: the value with index 10 at the session's
 * current depth, formatted by Formats.formatDuration.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;

class CpuTimeRow extends AutoTextLabel {
    final TelemetryReader stats;
    final SummaryPanel summary;

    public CpuTimeRow(SummaryPanel summary, SnapshotDatabase session, TelemetryReader stats) {
        super(session);
        this.summary = summary;
        // Both fields are set before computeText runs, since it reads stats and summary.session.
        this.stats = stats;
        setText(computeText());
    }

    @Override
    protected String computeText() {
        String formatted = Formats.formatDuration(stats.getIntValue(summary.session.getDepth(), 10));
        if (formatted == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return formatted;
    }
}

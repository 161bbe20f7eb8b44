/*
 * Shows the uptime in milliseconds from the shared TelemetryReader, formatted by
 * Formats.formatDuration.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;

class UptimeRow extends AutoTextLabel {
    final TelemetryReader stats;
    final SummaryPanel summary;

    public UptimeRow(SummaryPanel summary, SnapshotDatabase session, TelemetryReader stats) {
        super(session);
        this.summary = summary;
        // Both fields are set before computeText, though only stats is read there.
        this.stats = stats;
        setText(computeText());
    }

    @Override
    protected String computeText() {
        String formatted = Formats.formatDuration(stats.getUptimeMs());
        if (formatted == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return formatted;
    }
}

/*
 * Shows the TelemetryReader's start time as a time of day via Formats.formatTimeOfDay.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;

class StartTimeRow extends AutoTextLabel {
    final TelemetryReader stats;
    final SummaryPanel summary;

    public StartTimeRow(SummaryPanel summary, SnapshotDatabase session, TelemetryReader stats) {
        super(session);
        this.summary = summary;
        this.stats = stats;
        setText(computeText());
    }

    @Override
    protected String computeText() {
        long startMillis = stats.getStartTimeMs();
        // Only a positive millisecond value is formatted; 0 or a negative value shows the
        // Formats.orUnknown fallback text.
        String text = startMillis > 0 ? Formats.formatTimeOfDay(startMillis) : Formats.orUnknown(null);
        if (text == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return text;
    }
}

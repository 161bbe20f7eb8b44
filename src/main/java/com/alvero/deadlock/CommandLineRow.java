package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.PathMode;

class CommandLineRow extends AbstractLabeledItem {
    final SummaryPanel summary;

    public CommandLineRow(SummaryPanel summary, SnapshotDatabase session, String label, PathMode pathMode) {
        this.summary = summary;
        super(session, label, pathMode);
    }

    @Override
    protected String getTitle() {
        // Taken from yjp.command.line. If it is absent, the unknown placeholder is shown, and a
        // null result fails.
        String formatted = Formats.orUnknown(summary.session.getProperty("yjp.command.line"));
        if (formatted == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return formatted;
    }
}

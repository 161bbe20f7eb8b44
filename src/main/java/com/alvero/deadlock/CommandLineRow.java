/*
 * Shows the yjp.command.line session property as a labeled row, using the Formats.orUnknown
 * fallback text when it is missing.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.PathMode;

class CommandLineRow extends AbstractLabeledItem {
    final SummaryPanel summary;

    public CommandLineRow(SummaryPanel summary, SnapshotDatabase session, String label, PathMode pathMode) {
        super(session, label, pathMode);
        this.summary = summary;
        // The text is computed here, after summary is assigned, since getTitle dereferences
        // summary.session.
        setText(getTitle());
    }

    @Override
    protected String getTitle() {
        String formatted = Formats.orUnknown(summary.session.getStringProperty("yjp.command.line"));
        if (formatted == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return formatted;
    }
}

/*
 * Shows java.library.path as a labeled path row, falling back to the Formats.orUnknown text when
 * the session has no such property.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.PathMode;

class LibraryPathRow extends AbstractLabeledItem {
    final SummaryPanel summary;

    public LibraryPathRow(SummaryPanel summary, SnapshotDatabase session, String label, PathMode pathMode) {
        super(session, label, pathMode);
        // Assigned before setText(getTitle()), which reads summary.session.
        this.summary = summary;
        setText(getTitle());
    }

    @Override
    protected String getTitle() {
        String formatted = Formats.orUnknown(summary.session.getStringProperty("java.library.path"));
        if (formatted == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return formatted;
    }
}

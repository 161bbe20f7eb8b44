/*
 * Shows the session's java.class.path property as a labeled path row, or the Formats.orUnknown
 * fallback text when the property is absent.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.PathMode;

class ClassPathRow extends AbstractLabeledItem {
    final SummaryPanel summary;

    public ClassPathRow(SummaryPanel summary, SnapshotDatabase session, String label, PathMode pathMode) {
        super(session, label, pathMode);
        // summary must be set before setText(getTitle()) because getTitle reads summary.session.
        this.summary = summary;
        setText(getTitle());
    }

    @Override
    protected String getTitle() {
        String formatted = Formats.orUnknown(summary.session.getStringProperty("java.class.path"));
        if (formatted == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return formatted;
    }
}

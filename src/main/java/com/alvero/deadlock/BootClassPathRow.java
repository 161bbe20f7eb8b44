/*
 * Shows the boot class path of the session as a labeled path row, taking the first of three
 * session properties that is present and otherwise the fallback text from Formats.orUnknown.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.PathMode;

class BootClassPathRow extends AbstractLabeledItem {
    final SummaryPanel summary;

    public BootClassPathRow(SummaryPanel summary, SnapshotDatabase session, String label, PathMode pathMode) {
        super(session, label, pathMode);
        this.summary = summary;
        setText(getTitle());
    }

    @Override
    protected String getTitle() {
        String bcp = summary.session.getStringProperty("yjp.boot.class.path");
        // Only a null result moves on to the next key; an empty string is not null, so it stops
        // the chain.
        if (bcp == null) {
            bcp = summary.session.getStringProperty("sun.boot.class.path");
            if (bcp == null) {
                bcp = summary.session.getStringProperty("java.boot.class.path");
            }
        }
        String formatted = Formats.orUnknown(bcp);
        if (formatted == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return formatted;
    }
}

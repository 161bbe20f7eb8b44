/*
 * Shows the OS name looked up by getStringPropertyOr with the keys os.name.yjp and os.name, or the
 * Formats.orUnknown fallback text.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;

class OsNameRow extends AutoTextLabel {
    final SummaryPanel summary;

    public OsNameRow(SummaryPanel summary, SnapshotDatabase session) {
        super(session);
        // Set before computeText, which reads summary.session.
        this.summary = summary;
        setText(computeText());
    }

    @Override
    protected String computeText() {
        String formatted = Formats.orUnknown(summary.session.getStringPropertyOr("os.name.yjp", "os.name"));
        if (formatted == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return formatted;
    }
}

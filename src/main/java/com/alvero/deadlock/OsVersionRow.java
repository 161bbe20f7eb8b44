/*
 * Shows the OS version looked up by getStringPropertyOr with the keys os.version.yjp and
 * os.version, or the Formats.orUnknown fallback text.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;

class OsVersionRow extends AutoTextLabel {
    final SummaryPanel summary;

    public OsVersionRow(SummaryPanel summary, SnapshotDatabase session) {
        super(session);
        // Needed before computeText runs, since it dereferences summary.session.
        this.summary = summary;
        setText(computeText());
    }

    @Override
    protected String computeText() {
        String formatted = Formats.orUnknown(summary.session.getStringPropertyOr("os.version.yjp", "os.version"));
        if (formatted == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return formatted;
    }
}

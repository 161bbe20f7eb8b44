/*
 * Shows the OS architecture, followed by the session's platform name in parentheses when that name
 * is non-empty.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.StringUtils;

class OsArchRow extends AutoTextLabel {
    final SummaryPanel summary;

    public OsArchRow(SummaryPanel summary, SnapshotDatabase session) {
        super(session);
        this.summary = summary;
        setText(computeText());
    }

    @Override
    protected String computeText() {
        String arch = Formats.orUnknown(summary.session.getStringProperty("os.arch"));
        String platformName = summary.session.getPlatformName();
        // E.g. arch "amd64" with platform name "P" gives "amd64 (P)"; a null or empty name gives
        // just "amd64".
        String result = StringUtils.isEmpty(platformName) ? arch : arch + " (" + platformName + ")";
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
}

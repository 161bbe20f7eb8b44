/*
 * Shows the yjp.input.arguments property broken into lines before each " -", or the
 * Formats.orUnknown fallback text when the property is absent.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.PathMode;
import com.alvero.util.StringUtils;

class VmArgumentsRow extends AbstractLabeledItem {
    final SummaryPanel summary;

    public VmArgumentsRow(SummaryPanel summary, SnapshotDatabase session, String label, PathMode pathMode) {
        super(session, label, pathMode);
        this.summary = summary;
        setText(getTitle());
    }

    @Override
    protected String getTitle() {
        String args = summary.session.getStringProperty("yjp.input.arguments");
        String formatted;
        if (args != null) {
            // Newlines become spaces first, then " -" becomes "\n-": "-Xmx1g\n-ea" turns into
            // "-Xmx1g -ea" and then "-Xmx1g\n-ea".
            formatted = StringUtils.replace(args.replace('\n', ' '), " -", "\n-");
        } else {
            formatted = Formats.orUnknown(null);
        }
        if (formatted == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return formatted;
    }
}

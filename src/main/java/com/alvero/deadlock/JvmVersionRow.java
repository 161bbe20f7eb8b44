/*
 * Builds one version line from four session properties, joined by SummaryPanel.appendPart with ";
 * " and skipping any null or empty one; with none present the row shows the Formats.orUnknown
 * fallback text.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.PathMode;

class JvmVersionRow extends AbstractLabeledItem {
    final SummaryPanel summary;

    public JvmVersionRow(SummaryPanel summary, SnapshotDatabase session, String label, PathMode pathMode) {
        super(session, label, pathMode);
        this.summary = summary;
        setText(getTitle());
    }

    @Override
    protected String getTitle() {
        StringBuilder sb = new StringBuilder(256);
        SummaryPanel.appendPart(sb, summary.session.getStringProperty("java.vm.name"));
        SummaryPanel.appendPart(sb, summary.session.getStringProperty("java.version"));

        String v = summary.session.getStringProperty("java.vm.version");
        // A java.vm.version equal to "2.4" is left out; e.g. name "VM", version "17", vm version
        // "2.4" and info "mixed mode" give "VM; 17; mixed mode".
        if (v != null && !"2.4".equals(v)) {
            SummaryPanel.appendPart(sb, v);
        }
        SummaryPanel.appendPart(sb, summary.session.getStringProperty("java.vm.info"));

        String formatted = Formats.orUnknown(sb.length() != 0 ? sb.toString() : null);
        if (formatted == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return formatted;
    }
}

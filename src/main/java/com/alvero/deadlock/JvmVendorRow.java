/*
 * Shows the java.vm.vendor session property, or the Formats.orUnknown fallback text when it is
 * absent, as text built by computeText.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;

class JvmVendorRow extends AutoTextLabel {
    final SummaryPanel summary;

    public JvmVendorRow(SummaryPanel summary, SnapshotDatabase session) {
        super(session);
        // summary is assigned before computeText runs because that method reads summary.session.
        this.summary = summary;
        setText(computeText());
    }

    @Override
    protected String computeText() {
        String formatted = Formats.orUnknown(summary.session.getStringProperty("java.vm.vendor"));
        if (formatted == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return formatted;
    }
}

/*
 * Shows all session property pairs, sorted and one per line, as a labeled row whose label is
 * hidden by showLabel.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.PathMode;
import com.alvero.util.StringUtils;

import java.util.Arrays;

class SystemPropertiesRow extends AbstractLabeledItem {
    final SummaryPanel summary;

    public SystemPropertiesRow(SummaryPanel summary, SnapshotDatabase session, String value, PathMode pathMode) {
        super(session, value, pathMode);
        this.summary = summary;
        setText(getTitle());
    }

    @Override
    protected String getTitle() {
        String[] pnames = summary.session.getPropertyPairs();
        // Sorts the returned array in place in natural String order, which is case-sensitive, so
        // "Z=1" comes before "a=1".
        Arrays.sort(pnames);
        String formatted = Formats.orUnknown(StringUtils.join(pnames, "\n", false));
        if (formatted == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return formatted;
    }

    @Override
    protected boolean showLabel() {
        return false;
    }
}

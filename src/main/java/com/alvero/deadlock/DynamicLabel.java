/*
 * Base for labels that start with the Formats.orUnknown fallback text and get their text from
 * formatValue whenever the attached updater refreshes.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;

import javax.swing.JLabel;

public abstract class DynamicLabel extends JLabel {
    public DynamicLabel(SnapshotDatabase session) {
        super(Formats.orUnknown(null));
        if (session == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            new DynamicLabelUpdater(this, session, this, session);
        }
    }

    /**
     * Called by the updater only with a depth other than -1.
     */
    protected abstract String formatValue(int depth);
}

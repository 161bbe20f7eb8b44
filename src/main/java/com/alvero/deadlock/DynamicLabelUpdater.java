/*
 * Refresh hook that rewrites one DynamicLabel's text from the session's current depth.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.RecordSource;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;

import javax.swing.JComponent;

class DynamicLabelUpdater extends RepaintScheduler<SampleBlock> {
    final SnapshotDatabase session;
    final DynamicLabel label;

    DynamicLabelUpdater(DynamicLabel label, RecordSource model, JComponent repaintTarget, SnapshotDatabase session) {
        super(model, repaintTarget);
        this.label = label;
        this.session = session;
    }

    @Override
    protected void refresh() {
        int depth = session.getDepth();
        // For -1 the label shows the Formats.orUnknown fallback text and formatValue is not
        // called; any other depth, including 0, is passed to formatValue.
        if (depth != -1) {
            label.setText(label.formatValue(depth));
        } else {
            label.setText(Formats.orUnknown(null));
        }
    }
}

/*
 * Sidebar item that shows exception counts for a comparison. On request, it builds an
 * ExceptionsPanel over the merged snapshot, using the diff, old and new count columns that
 * SnapshotComparison assembled.
 */
package com.alvero.actions;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.legend.ExceptionsPanel;
import com.alvero.legend.ThrowCountMeasure;
import com.alvero.n.sidebar.NamedItem;

import java.util.ArrayList;

import javax.swing.JComponent;

class ExceptionsTab extends NamedItem {
    final SnapshotDatabase snapshot;
    final ArrayList children;
    final SnapshotComparison owner;

    public ExceptionsTab(SnapshotComparison owner, String title, SnapshotDatabase snapshot, ArrayList columns) {
        super(title);
        this.owner = owner;
        this.snapshot = snapshot;
        this.children = columns;
    }

    @Override
    public JComponent createContent() {
        // The raw list is copied into a ThrowCountMeasure array, so every element must be a
        // ThrowCountMeasure or the copy throws ArrayStoreException.
        ExceptionsPanel panel = new ExceptionsPanel(this.snapshot,
                (ThrowCountMeasure[]) this.children.toArray(new ThrowCountMeasure[0]),
                "Nothing matches the filter");
        // The panel is made non-opaque so the background behind it shows through.
        panel.setOpaque(false);
        if (panel == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return panel;
    }
}

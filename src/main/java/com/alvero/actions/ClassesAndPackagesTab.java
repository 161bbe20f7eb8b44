/*
 * Sidebar item for a snapshot comparison. When asked for its content, it builds a DiffPanel from
 * the old and new object counts it was given. SnapshotComparison creates it next to ClassesTab
 * with the same pair of counts.
 */
package com.alvero.actions;

import com.alvero.heap.dominators.DiffPanel;
import com.alvero.heap.dominators.ObjectCounts;
import com.alvero.n.sidebar.NamedItem;

import javax.swing.JComponent;

class ClassesAndPackagesTab extends NamedItem {
    final ObjectCounts oldSet;
    final ObjectCounts newSet;
    final SnapshotComparison owner;

    public ClassesAndPackagesTab(SnapshotComparison owner, String title, ObjectCounts oldSet, ObjectCounts newSet) {
        super(title);
        this.owner = owner;
        this.oldSet = oldSet;
        this.newSet = newSet;
    }

    @Override
    public JComponent createContent() {
        // Each call builds a new panel, with the counts passed old first, then new.
        DiffPanel diffPanel = new DiffPanel(this.oldSet, this.newSet);
        if (diffPanel == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return diffPanel;
    }
}

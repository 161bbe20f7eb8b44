/*
 * Sidebar item for a snapshot comparison. When asked for its content, it builds a ClassDiffPanel
 * from the old and new object counts it was given. SnapshotComparison pairs it with
 * ClassesAndPackagesTab over the same counts.
 */
package com.alvero.actions;

import com.alvero.heap.dominators.ClassDiffPanel;
import com.alvero.heap.dominators.ObjectCounts;
import com.alvero.n.sidebar.NamedItem;

import javax.swing.JComponent;

class ClassesTab extends NamedItem {
    final ObjectCounts oldSet;
    final ObjectCounts newSet;
    final SnapshotComparison owner;

    public ClassesTab(SnapshotComparison owner, String title, ObjectCounts oldSet, ObjectCounts newSet) {
        super(title);
        this.owner = owner;
        this.oldSet = oldSet;
        this.newSet = newSet;
    }

    @Override
    public JComponent createContent() {
        // Each call builds a new panel, with the old counts first and the new counts second.
        ClassDiffPanel classesDiffPanel = new ClassDiffPanel(this.oldSet, this.newSet);
        if (classesDiffPanel == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return classesDiffPanel;
    }
}

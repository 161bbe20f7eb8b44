/*
 * Sidebar item that builds an InspectionsPanel for the object set when its content is requested,
 * with no side views around it.
 */
package com.alvero.ui;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.sidebar.NamedItem;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

class InspectionsTab extends NamedItem {
    /**
     * Holds a SnapshotDatabase, which InspectionsPanel receives directly along with the set and
     * false.
     */
    final SnapshotDatabase snapshot;
    final HeapObjectsPanel _owner;
    final SnapshotObject set;

    public InspectionsTab(HeapObjectsPanel owner, String title, SnapshotDatabase snapshot, SnapshotObject set) {
        super(title);
        this._owner = owner;
        this.snapshot = snapshot;
        this.set = set;
    }

    @NotNull
    @Override
    public JComponent createContent() {

        JComponent ret = new InspectionsPanel(snapshot, set, false);
        
        return ret;
    }
}

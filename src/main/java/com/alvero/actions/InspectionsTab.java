/*
 * Sidebar item that builds an inspections panel from its snapshot. It passes the heap's strong
 * roots, or null when the snapshot has no heap, and a flag that is true unless the snapshot is a
 * vanilla HPROF.
 */
package com.alvero.actions;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.sidebar.NamedItem;

import javax.swing.JComponent;

class InspectionsTab extends NamedItem {
	final SnapshotDatabase snapshot;
	final InspectionsAction action;

	public InspectionsTab(InspectionsAction inspectionsAction, String tabName, SnapshotDatabase snapshot) {
		super(tabName);
		this.action = inspectionsAction;
		this.snapshot = snapshot;
	}

	@Override
	public JComponent createContent() {
		// The heap is read each time content is built, not stored in the item.
		HeapSnapshot heap = snapshot.getHeapSnapshot();
		return new InspectionsPanel(
			snapshot,
			heap != null ? heap.getStrongRoots() : null,
			!snapshot.isVanillaHprof()
		);
	}
}

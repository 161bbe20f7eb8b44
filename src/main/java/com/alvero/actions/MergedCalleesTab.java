/*
 * Sidebar item that holds a snapshot, a target method and a merge mode. It builds its content by
 * calling MergedCalleesAction.createMergedCallees with a new SnapshotSource, no object set and the
 * stored mode.
 */
package com.alvero.actions;

import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.SnapshotSource;
import com.alvero.ui.CostType;
import com.alvero.n.sidebar.NamedItem;

import javax.swing.JComponent;

final class MergedCalleesTab extends NamedItem {
	final SnapshotDatabase snapshot;
	final MethodProbe method;
	final CostType mode;

	public MergedCalleesTab(String tabName, SnapshotDatabase snapshot, MethodProbe method, CostType mode) {
		super(tabName);
		this.snapshot = snapshot;
		this.method = method;
		this.mode = mode;
	}

	@Override
	public JComponent createContent() {
		// Because the object set is null, the mode must not be ALLOCATED_OBJECTS;
		// addMergedCalleesTab ensures this through toMergeMode.
		JComponent result = MergedCalleesAction.createMergedCallees(
			new SnapshotSource(snapshot, null),
			method,
			null,
			mode
		);
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}
}

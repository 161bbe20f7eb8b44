/*
 * Opens a panel listing every object in the heap snapshot, titled as covering reachable and
 * unreachable objects together. The action is enabled only when the current tab supplies a record
 * set. The generic UI callback casts its context to ViewContext and delegates to the typed
 * overload.
 */
package com.alvero.actions;

import com.alvero.snapshot.SettingsState;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.HeapObjectsPanel;
import com.alvero.ui.SectionSelection;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.deadlock.MemoryPanel;

import javax.swing.Icon;
import javax.swing.JComponent;

public final class AllObjectsAction extends OpenAction {
	public AllObjectsAction() {
		super(false);
	}

	@Override
	protected JComponent createComponent(SnapshotDatabase snapshot, SettingsState settings, int sessionNumber) {
		if (snapshot == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		// The snapshot may have no heap, and then a null object set goes to the panel rather than
		// failing here.
		HeapSnapshot heap = snapshot.getHeapSnapshot();

		SnapshotObject objects = heap == null
			? null
			: heap.getAllObjects();

		return new HeapObjectsPanel(
			snapshot,
			objects,
			"All objects (reachable and unreachable)",
			SectionSelection.SELECT_FIRST_SECTION
		);
	}

	@Override
	protected String getTitle() {
		return "Memory";
	}

	@Override
	protected Icon getIcon() {
		return MemoryPanel.ICON;
	}

	public void updateEnabled(ViewContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		// Enablement depends only on whether the tab yields a record set, not on whether that
		// snapshot has a heap.
		setEnabled(context.getRecordSetFromTab() != null);
	}

	@Override
	public void updateEnabled(UiContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		// The cast throws ClassCastException if the context is not a ViewContext.
		updateEnabled((ViewContext) context);
	}
}

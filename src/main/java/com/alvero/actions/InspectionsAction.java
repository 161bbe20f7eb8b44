/*
 * Opens an "Inspections" view for a snapshot as a selector panel holding one group with a single
 * InspectionsTab, shown with the allocated-objects flavor. It is enabled when the current tab
 * supplies a record set.
 */
package com.alvero.actions;

import com.alvero.snapshot.SettingsState;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.CostType;
import com.alvero.ui.IconCache;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.n.sidebar.ItemGroup;
import com.alvero.n.sidebar.SelectorPanel;

import javax.swing.Icon;
import javax.swing.JComponent;

public final class InspectionsAction extends OpenAction {
	public InspectionsAction() {
		super(false);
	}

	@Override
	protected String getTitle() {
		return "Inspections";
	}

	@Override
	protected Icon getIcon() {
		return IconCache.loadIcon("/inspections.png");
	}

	@Override
	protected JComponent createComponent(SnapshotDatabase snapshot, SettingsState settings, int sessionNumber) {
		if (snapshot == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		// The group has a null header and one item, and the tab keeps this action and the snapshot
		// so that it can build its panel.
		ItemGroup section = new ItemGroup(
			null,
			new InspectionsTab(this, "Inspections", snapshot)
		);

		SelectorPanel selector = new SelectorPanel(
			new ItemGroup[] {section},
			null,
			null,
			CostType.ALLOCATED_OBJECTS
		);
		// Only the selector's content component is hidden, and the selector itself is still
		// returned.
		selector.getContentComponent().setVisible(false);
		return selector;
	}

	public void updateEnabled(ViewContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		setEnabled(context.getRecordSetFromTab() != null);
	}

	@Override
	public void updateEnabled(UiContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		updateEnabled((ViewContext) context);
	}
}

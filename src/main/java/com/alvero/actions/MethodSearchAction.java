/*
 * Base for actions that let the user pick any marked method and open its merged callees. perform
 * converts the view flavor with toMergeMode and builds a MethodCatalog for that mode from the
 * tabbed pane's snapshot. It then opens the picker with the current method preselected and passes
 * the chosen method to MergedCalleesAction.addMergedCalleesTab. Subclasses decide when the action
 * is enabled.
 */
package com.alvero.actions;

import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.CostType;
import com.alvero.ui.MainFrame;
import com.alvero.ui.SettingsRegistry;
import com.alvero.ui.TabbedPane;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;

public abstract class MethodSearchAction extends RecentSessionAction {
	public final void perform(ViewContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		MainFrame mainFrame = SettingsRegistry.createAndConfigureFrame().getSettings();
		// This may be null, and then the picker starts without a preselection.
		MethodProbe selected = context.getMethodOrNull();
		TabbedPane tabbedPane = context.getRequiredTabbedPane();
		SnapshotDatabase snapshot = tabbedPane.clearFocusTarget();
		// ALLOCATED_OBJECTS becomes GARBAGE here, so the catalog and the new tab use the same
		// mode.
		CostType mergeMode = MergedCalleesAction.toMergeMode(context.getViewFlavor());

		new MethodCatalog(snapshot, mergeMode).showDialog(mainFrame, selected, (panel, selection) ->
			MergedCalleesAction.addMergedCalleesTab(tabbedPane, selection.method, mergeMode)
		);
	}

	public abstract void updateEnabled(ViewContext context);

	@Override
	public void perform(UiContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		perform((ViewContext) context);
	}

	@Override
	public void updateEnabled(UiContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		updateEnabled((ViewContext) context);
	}
}

/*
 * Closes a profiler session panel, either from a view context through perform or directly through
 * the static closeSession, and is enabled only when the context holds a panel. Closing removes the
 * panel from its model, runs the controller's close hooks and then schedules snapshot cleanup.
 */
package com.alvero.actions;

import com.alvero.snapshot.SnapshotManager;
import com.alvero.ui.ProfilerPanel;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.util.Asserts;
import com.alvero.util.EdtCheck;

public final class CloseSessionAction extends RecentSessionAction {
	public void perform(ViewContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		ProfilerPanel tree = context.getTree();
		if (tree == null) {
			// The action is enabled only when a panel exists, so a null panel here is treated as
			// an assertion failure.
			Asserts.fail();
		}
		closeSession(tree);
	}

	public static void closeSession(ProfilerPanel tree) {
		if (tree == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		// This must run on the Swing event thread, and the check happens before any model change.
		EdtCheck.check();

		tree.getModel().remove(tree);
		tree.getController().executeOnCloseHooks();
		SnapshotManager.scheduleCleanup();
	}

	public void updateEnabled(ViewContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		setEnabled(context.getTree() != null);
	}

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

/*
 * Controls enabling: the UI callback goes through updateIfApplicable, which disables the action
 * unless isApplicable holds and otherwise lets the subclass's updateEnabled(ViewContext) decide.
 */
package com.alvero.actions;

import com.alvero.ui.CostType;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;

/**
 * Enabled only for CPU, garbage and allocated objects views.
 */
public abstract class ProfiledObjectAction extends RecentSessionAction {
	public final void updateIfApplicable(ViewContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		if (isApplicable(context)) {
			updateEnabled(context);
		} else {
			setEnabled(false);
		}
	}

	public abstract void updateEnabled(ViewContext context);

	public boolean isApplicable(ViewContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		CostType type = context.getViewFlavor();
		// A null view flavor matches none of the three types, so the action ends up disabled.
		return type == CostType.CPU || type == CostType.GARBAGE || type == CostType.ALLOCATED_OBJECTS;
	}

	@Override
	public void updateEnabled(UiContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		updateIfApplicable((ViewContext) context);
	}
}

/*
 * Enabled when the context has a record set and a method but no selected record set, with the rest
 * of its behaviour inherited.
 */
package com.alvero.actions;

import com.alvero.n.binding.ViewContext;

public final class UnreachableObjectsAction extends BackTracesAction {
	@Override
	public void updateEnabled(ViewContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		setEnabled(
			context.getSelectedRecordSet() == null && context.getRecordSet() != null && context.getMethodOrNull() != null
		);
	}
}

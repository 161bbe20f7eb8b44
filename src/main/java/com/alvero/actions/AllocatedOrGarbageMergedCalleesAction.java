/*
 * Enables the inherited method search only for snapshots with allocation tracking whose view shows
 * allocated objects or garbage.
 */
package com.alvero.actions;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.ui.CostType;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;

public final class AllocatedOrGarbageMergedCalleesAction extends MethodSearchAction {
	@Override
	public void updateEnabled(ViewContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		HeapSnapshot heap = context.getRecordSet();
		// The && chain short-circuits, so the flavor is examined only when a heap exists and
		// tracks allocations; a null flavor then throws IllegalArgumentException.
		setEnabled(heap != null && heap.isAllocationTracked() && isAllocatedOrGarbage(context.getViewFlavor()));
	}

	private static boolean isAllocatedOrGarbage(CostType type) {
		if (type == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		return type == CostType.ALLOCATED_OBJECTS || type == CostType.GARBAGE;
	}

	@Override
	public void updateEnabled(UiContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		updateEnabled((ViewContext) context);
	}
}

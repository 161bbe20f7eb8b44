/*
 * Exposes a WasteItem as a selectable display item: its name and description are the item's
 * object-count text, and setting a selection fills the given set with the item's object ids.
 */
package com.alvero.inspections;

import org.jetbrains.annotations.NotNull;

import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.DisplayItem;

class WasteItemDescriptor implements DisplayItem {
	final WasteItem item;

	public WasteItemDescriptor(WasteItem item) {
		this.item = item;
	}

	@Override
	public String getName() {
		return item.describeRange(0, item.count3);
	}

	@Override
	public String getDescription() {
		return getName();
	}

	@Override
	public void setSelection(@NotNull SnapshotObject container) {
		item.collectObjects(container);
	}
}

/*
 * Common base for result rows that carry a waste size in bytes and an object count. It gives the
 * chunk superclass an empty id array and a size of zero. Subclasses hold their own ids and add
 * them to a set through collectObjects when WasteItemDescriptor sets a selection.
 */
package com.alvero.inspections;

import org.jetbrains.annotations.NotNull;

import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.DisplayItem;
import com.alvero.ui.RichTextBuilder;
import com.alvero.deadlock.Formats;

abstract class WasteItem extends ChunkEntry {
	static final int[] EMPTY_IDS = new int[0];
	final long waste;
	final int count3;

	public WasteItem(@NotNull RichTextBuilder richTextBuilder, long waste, int itemCount) {
		super(richTextBuilder, EMPTY_IDS, 0L, null);
		this.waste = waste;
		this.count3 = itemCount;
	}

	@Override
	protected String describeRange(int n1, int n2) {
		// Uses only n2, which WasteItemDescriptor passes as count3, to describe the row as a
		// number of objects.
		return Formats.formatCountWithUnit(n2, "object");
	}

	@Override
	public DisplayItem newSource() {
		return new WasteItemDescriptor(this);
	}

	protected abstract void collectObjects(SnapshotObject snapshotObject);
}

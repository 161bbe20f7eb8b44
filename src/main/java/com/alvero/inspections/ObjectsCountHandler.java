/*
 * Bar renderer for the Objects column. It sets the bar's value to a row's count3, clears the total
 * for a group row, and for an ArrayItem sets the enclosing group's count as the total, so 8 of a
 * group's 40 objects shows as 8/40.
 */
package com.alvero.inspections;

import org.jetbrains.annotations.NotNull;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;

class ObjectsCountHandler extends ValueBar {
	final WasteResults results;

	public ObjectsCountHandler(WasteResults results) {
		this.results = results;
	}

	protected void addCountFor(@NotNull Columns chunkItem) {
		if (chunkItem instanceof WasteItem) {
			long addCount = ((WasteItem) chunkItem).count3;
			// Rows with zero objects leave the bar unchanged.
			if (addCount > 0L) {
				setValue(addCount);
				if (chunkItem instanceof InstanceGroup) {
					clearTotal();
				}

				InstanceGroup chunk = results.getGroup(chunkItem);
				if (chunkItem instanceof ArrayItem && chunk != null) {
					setTotal(chunk.count3);
				}

			}
		}
	}

	@Override
	protected void update(@NotNull Object value1) {
		addCountFor((Columns) value1);
	}
}

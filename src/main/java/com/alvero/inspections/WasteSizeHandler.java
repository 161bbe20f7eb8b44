/*
 * Bar renderer for the Waste column that sets the bar's value to a row's waste in bytes. Unlike
 * the count bar it sets no total, and a row that is not a WasteItem leaves the bar unchanged.
 */
package com.alvero.inspections;

import org.jetbrains.annotations.NotNull;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;

class WasteSizeHandler extends ValueBar {
	final WasteResults results;

	public WasteSizeHandler(WasteResults results) {
		this.results = results;
	}

	protected void addWasteFor(@NotNull Columns item) {
		if (item instanceof WasteItem) {
			setValue(((WasteItem) item).waste);
		}

	}

	@Override
	protected void update(@NotNull Object value) {
		addWasteFor((Columns) value);
	}
}

/*
 * Draws the waste of a DuplicateObjectsResult row as a value bar. update casts each entry to
 * Columns and passes it to showValue.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;

class WasteColumn extends ValueBar {
	final DuplicateObjectsRunner runner;

	public WasteColumn(final DuplicateObjectsRunner runner) {
		this.runner = runner;
	}

	protected void showValue(final Columns entry) {
		if (entry == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (entry instanceof DuplicateObjectsResult) {
			final long size = ((DuplicateObjectsResult) entry).wastedBytes;
			// Zero or negative waste, and rows of any other type, leave the bar's value unchanged.
			if (size > 0L) {
				this.setValue(size);
			}
		}
	}

	@Override
	protected void update(final Object entry) {
		if (entry == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		this.showValue((Columns) entry);
	}
}

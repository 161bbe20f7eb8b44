/*
 * Draws the duplicate count of a DuplicateObjectsResult row as a value bar. update casts each
 * entry to Columns and passes it to showValue.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.ValueBar;

class DuplicateCountColumn extends ValueBar {
	final DuplicateObjectsRunner runner;

	public DuplicateCountColumn(final DuplicateObjectsRunner runner) {
		this.runner = runner;
	}

	protected void showValue(final Columns entry) {
		if (entry == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (entry instanceof DuplicateObjectsResult) {
			final long count = ((DuplicateObjectsResult) entry).duplicateCount;
			// A zero count, or a row of any other type, leaves the bar's value untouched.
			if (count > 0L) {
				this.setValue(count);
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

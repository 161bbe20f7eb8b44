/*
 * A number option for the duplicate-strings inspection. It rejects any value below 2 with an error
 * message and accepts the rest by returning null.
 */
package com.alvero.inspections;

import com.alvero.n.inspection_view.NumberOption;

class MinDuplicatesStringOption extends NumberOption {
	final DuplicateStringsInspection inspection4;

	MinDuplicatesStringOption(final DuplicateStringsInspection inspection, final String label, final int defaultValue, final String tooltip, final String key) {
		super(inspection, label, defaultValue, tooltip, key);
		this.inspection4 = inspection;
	}

	@Override
	protected String checkValue(final int value) {
		return (value < 2) ? "The value must be 2 or bigger" : null;
	}
}

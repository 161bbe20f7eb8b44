/*
 * A number option for the maximum pass count. It rejects any value below 1 with an error message
 * and accepts the rest by returning null.
 */
package com.alvero.inspections;

import com.alvero.n.inspection_view.NumberOption;

class PassCountOption extends NumberOption {
	final DuplicateObjectsInspection inspection3;

	PassCountOption(final DuplicateObjectsInspection inspection, final String label, final int defaultValue, final String tooltip, final String key) {
		super(inspection, label, defaultValue, tooltip, key);
		this.inspection3 = inspection;
	}

	@Override
	protected String checkValue(final int value) {
		return (value < 1) ? "The value must be 1 or bigger" : null;
	}
}

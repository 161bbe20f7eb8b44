/*
 * Process bitness values whose toString returns a fixed label such as "_64_BIT" instead of the
 * constant name.
 */
package com.alvero.setup;

public enum Bitness {
	_32("_32_BIT"),
	_64("_64_BIT"),
	UNKNOWN("_BITNESS_UNKNOWN");

	private final String label;

	Bitness(String value) {
		if (value == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		this.label = value;
	}

	@Override
	public String toString() {
		return this.label;
	}
}

/*
 * Wraps a boolean array as a per-object flag set, where any id at or past the array's end reads as
 * unset.
 */
package com.alvero.inspections;

class BooleanFlags {
	final boolean[] flags;

	public BooleanFlags(final boolean[] flags) {
		if (flags == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		this.flags = flags;
	}

	public boolean isSet(final int objectId) {
		return objectId < this.flags.length && this.flags[objectId];
	}
}

/*
 * Pairs an object id with its retained size so that ids can be sorted by size.
 */
package com.alvero.inspections;

class ObjectSize {
	final int objectId;
	final long retainedSize;

	ObjectSize(final int objectId, final long retainedSize) {
		this.objectId = objectId;
		this.retainedSize = retainedSize;
	}
}

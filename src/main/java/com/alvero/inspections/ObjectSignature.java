/*
 * A hash key that summarizes an object by three values: one named classId, its CRC32, and its
 * total length for arrays (0 for other objects). Equality requires all three to match, and
 * hashCode mixes the same three fields, so it stays consistent with equals.
 */
package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.util.Assertions;

final class ObjectSignature {
	final int classId;
	final int crc32;
	final long arrayLength;

	public ObjectSignature(final HeapSnapshot heap, final int objectId) {
		if (heap.isArrayObject(objectId)) {
			this.arrayLength = heap.getArrayLengthTotal(objectId);
			this.classId = heap.getClassOfObject(objectId).getNode().nodeIndex(heap);
		} else {
			this.arrayLength = 0L;
			this.classId = heap.getDominator(objectId);
		}
		this.crc32 = heap.getCrc32(objectId);
	}

	@Override
	public int hashCode() {
		return Assertions.hash(this.classId, this.crc32, Long.hashCode(this.arrayLength));
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || this.getClass() != o.getClass()) {
			return false;
		}
		final ObjectSignature that = (ObjectSignature) o;
		return this.classId == that.classId && this.arrayLength == that.arrayLength && this.crc32 == that.crc32;
	}
}

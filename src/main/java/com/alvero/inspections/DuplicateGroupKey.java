/*
 * A hash key for objects judged equal. Two keys match when field count, depth, length, content
 * hash and element ids agree and the bytes read for their classId are equal. Because &&
 * short-circuits, the byte read runs only after the cheaper checks pass, and it is then cached.
 */
package com.alvero.inspections;

import com.alvero.util.Assertions;

import java.util.Arrays;

final class DuplicateGroupKey {
	final int classId;
	final int fieldCount;
	final int depth;
	final int length;
	final long contentHash;
	final int[] elementIds;
	byte[] bytes;
	final ReferenceChainBuilder builder;

	public DuplicateGroupKey(final ReferenceChainBuilder b, final int classId, final int fieldCount, final int depth,
			final int length, final long contentHash, final int[] elementIds) {
		this.builder = b;
		this.classId = classId;
		this.fieldCount = fieldCount;
		this.depth = depth;
		this.length = length;
		this.contentHash = contentHash;
		this.elementIds = elementIds;
	}

	@Override
	public int hashCode() {
		// classId is not hashed. Keys with different classIds can share a bucket and are told
		// apart only by the byte comparison in equals.
		return Assertions.hash(this.fieldCount, this.depth, this.length, Long.hashCode(this.contentHash));
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || this.getClass() != o.getClass()) {
			return false;
		}
		final DuplicateGroupKey other = (DuplicateGroupKey) o;
		return  this.fieldCount == other.fieldCount &&
			    this.contentHash == other.contentHash &&
			    this.depth == other.depth &&
			    this.length == other.length &&
			    Arrays.equals(this.elementIds, other.elementIds) &&
			    Arrays.equals(this.loadBytes(), other.loadBytes());
	}

	private byte[] loadBytes() {
		if (this.bytes == null) {
			final byte[] read = this.builder.heap.readBytes(this.classId, true);
			// A null read is cached as EMPTY so it is not retried. Two keys whose reads both
			// return null compare equal on bytes.
			this.bytes = ((read != null) ? read : ReferenceChainBuilder.EMPTY);
		}
		final byte[] result;
		if ((result = this.bytes) == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}
}

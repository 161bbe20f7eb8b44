/*
 * A leaf row for one duplicated string value. Its label is the value in double quotes, its size is
 * the number of string ids sharing it, and wastedBytes holds the group's computed waste.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.RichTextBuilder;

final class DuplicateStringGroup extends ChunkEntry {
	final long wastedBytes;
	final int duplicateCount;

	public DuplicateStringGroup(final String value, final int[] stringIds, final long wastedBytes) {
		super(describeString(value), stringIds, 0L, null);
		this.wastedBytes = wastedBytes;
		this.duplicateCount = stringIds.length;
	}

	@Override
	protected String describeRange(final int i, final int j) {
		// For 5 strings this reads "5 strings". The number and unit are joined as they are, so 1
		// reads "1 strings".
		return j + " strings";
	}

	@Override
	public int getSize() {
		return this.duplicateCount;
	}

	@Override
	public int childCount() {
		return 0;
	}

	@Override
	public Columns getChild(final int index) {
		// childCount returns 0, so this is reached only with an out-of-range index.
		throw new UnsupportedOperationException();
	}

	private static RichTextBuilder describeString(final String value) {
		final RichTextBuilder result = new RichTextBuilder();
		result.append("\"").append(value).append("\"");
		return result;
	}
}

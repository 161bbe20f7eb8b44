/*
 * Groups every duplicate-string group under one row labelled "<All duplicate strings>". Its
 * children are the per-value ObjectRange rows passed in. Its size is the total number of string
 * ids it holds, not the number of groups, and wastedBytes carries the summed waste.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.ui.RichTextBuilder;
import com.alvero.explorer.outgoing.ObjectRange;
import com.alvero.deadlock.Formats;

final class AllDuplicateStringsResult extends ChunkEntry {
	private final ObjectRange[] strings;
	final long wastedBytes;
	private final int duplicateCount;

	public AllDuplicateStringsResult(final int[] allStrings, final ObjectRange[] strings, final long wastedBytes) {
		super(buildLabel(), allStrings, 0L, null);
		if (strings == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		this.strings = strings;
		// This counts ids, not groups. Three values each held by two strings give 6 here, while
		// childCount gives 3.
		this.duplicateCount = allStrings.length;
		this.wastedBytes = wastedBytes;
	}

	@Override
	public int childCount() {
		return this.strings.length;
	}

	@Override
	public Columns getChild(final int index) {
		final ObjectRange action;
		if ((action = this.strings[index]) == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return action;
	}

	@Override
	protected String describeRange(final int i, final int j) {
		return Formats.formatCountWithUnit(j, "string");
	}

	@Override
	public int getSize() {
		return this.duplicateCount;
	}

	private static RichTextBuilder buildLabel() {
		final RichTextBuilder result = new RichTextBuilder();
		result.append("<All duplicate strings>");
		return result;
	}
}

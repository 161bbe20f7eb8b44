/*
 * Builds the two-level result table for duplicate strings with columns for the string, its
 * duplicate count and its memory waste. The count and waste comparators order DuplicateStringGroup
 * rows by duplicateCount and wastedBytes. They return 0 for any pair that includes another row
 * type, such as the AllDuplicateStringsResult parent.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.explorer.outgoing.ObjectComparator;
import com.alvero.explorer.outgoing.OutgoingRefsRenderer;
import com.alvero.export.ExportName;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.util.Assertions;

import java.util.ArrayList;

final class DuplicateStringsRunner extends ChunkTableEditor {
	public DuplicateStringsRunner(final HeapSnapshot heap) {
		super(heap, new ExportName("Duplicate strings inspection"), "Run inspection to see the results");
	}

	@Override
	protected int getLevelCount() {
		return 2;
	}

	@Override
	protected void addColumns(final ArrayList<ColumnDefinition<Columns>> list) {
		if (list == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		list.add(new ColumnDefinition("String", new ObjectComparator(this.heap), new OutgoingRefsRenderer(this.heap)));
		list.add(new ColumnDefinition("Duplicates", (a, b) -> {
			if (a instanceof DuplicateStringGroup && b instanceof DuplicateStringGroup) {
				return Assertions.compare(((DuplicateStringGroup) a).duplicateCount, ((DuplicateStringGroup) b).duplicateCount);
			} else {
				return 0;
			}
		}, new ChunkSizeSink(this), "Duplicate string count"));
		list.add(new ColumnDefinition("Waste", (a, b) -> {
			if (a instanceof DuplicateStringGroup && b instanceof DuplicateStringGroup) {
				return Assertions.compare(((DuplicateStringGroup) a).wastedBytes, ((DuplicateStringGroup) b).wastedBytes);
			} else {
				return 0;
			}
		}, new SizeAccumulator(this), "Memory waste (in bytes)"));
	}
}

/*
 * Builds the two-level result table for duplicate objects with three columns: the object, its
 * duplicate count and its estimated waste. The count and waste columns order
 * DuplicateObjectsResult rows by duplicateCount and wastedBytes and return 0 for any other pair of
 * rows.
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

final class DuplicateObjectsRunner extends ChunkTableEditor {
	public DuplicateObjectsRunner(final HeapSnapshot heap) {
		super(heap, new ExportName("Duplicate objects inspection"), "Run inspection to see the results");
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
		list.add(new ColumnDefinition("Object", new ObjectComparator(this.heap), new OutgoingRefsRenderer(this.heap)));
		// Comparing a result row with a child row, or two child rows, returns 0. Only result rows
		// are therefore ordered by this column.
		list.add(new ColumnDefinition("Duplicates", (a, b) -> {
			if (a instanceof DuplicateObjectsResult && b instanceof DuplicateObjectsResult) {
				return Assertions.compare(((DuplicateObjectsResult) a).duplicateCount, ((DuplicateObjectsResult) b).duplicateCount);
			} else {
				return 0;
			}
		}, new DuplicateCountColumn(this), "Duplicate array count"));
		list.add(new ColumnDefinition("Waste", (a, b) -> {
			if (a instanceof DuplicateObjectsResult && b instanceof DuplicateObjectsResult) {
				return Assertions.compare(((DuplicateObjectsResult) a).wastedBytes, ((DuplicateObjectsResult) b).wastedBytes);
			} else {
				return 0;
			}
		}, new WasteColumn(this), "Estimated memory waste (retained size, in bytes)"));
	}
}

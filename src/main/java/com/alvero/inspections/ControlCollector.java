package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;

import a.a.au;
import a.a.r;

/**
 * Turns each dominator entry into one result row, labelled by the dominator's class.
 */
class ControlCollector implements au {
	int index;
	final HeapSnapshot snapshot;
	final LostControlsFinder finder;

	ControlCollector(LostControlsFinder finder, HeapSnapshot heapSnapshot) {
		this.finder = finder;
		this.snapshot = heapSnapshot;
	}

	public boolean addGroup(int rootObjectId, r objectIds) {
		int[] objIds = objectIds.i();
		// index starts at 0 and advances once per entry, so the array needs a slot for every
		// entry.
		finder.groups[this.index++] = new ObjectNode(snapshot.getClass(rootObjectId).getNode().getLabel(), objIds, objIds.length);
		return true;
	}

	@Override
	public boolean execute(int value, Object objectIds) {
		return addGroup(value, (r) objectIds);
	}
}

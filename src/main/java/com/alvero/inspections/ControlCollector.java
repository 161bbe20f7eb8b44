/*
 * Visitor that turns each entry of the dominator-to-controls map into an ObjectNode and stores it
 * in the finder's groups array at successive positions. The finder must size that array to the
 * map's size before forEachEntry runs.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntObjectVisitor;
import com.alvero.heap.model.HeapSnapshot;


class ControlCollector implements IntObjectVisitor {
	int index;
	final HeapSnapshot snapshot;
	final LostControlsFinder finder;

	ControlCollector(LostControlsFinder finder, HeapSnapshot heapSnapshot) {
		this.finder = finder;
		this.snapshot = heapSnapshot;
	}

	public boolean addGroup(int rootObjectId, IntArrayValue objectIds) {
		int[] objIds = objectIds.toArray();
		// Labels the group with the class name of the root (dominator) object; index grows by one
		// per entry.
		finder.groups[this.index++] = new ObjectNode(snapshot.getClass(rootObjectId).getNode().getName(), objIds, objIds.length);
		return true;
	}

	@Override
	public boolean execute(int value, Object objectIds) {
		return addGroup(value, (IntArrayValue) objectIds);
	}
}

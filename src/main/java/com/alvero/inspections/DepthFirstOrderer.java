/*
 * Gives visit order numbers to the objects of a heap snapshot. visit stamps each id of a group
 * through execute, which leaves the counter alone, and then advances it once. markOrdered stamps
 * one object and advances. Each stamped id is removed from visitedSet, and remainingCount drops by
 * one for each stamped id that the filter contains.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntProcedure;
import com.alvero.util.collections.IntSet;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;

/**
 * Assigns order numbers to objects. All objects of one visited group share a number;
 * the numbers of groups with more than one member are recorded.
 */
class DepthFirstOrderer implements IntProcedure {
	final IntSet visitedMap;
	private final int[] orders;
	final SnapshotObject visitedSet;
	private int nextOrder;
	private final SnapshotObject filter;
	int remainingCount;

	public DepthFirstOrderer(final HeapSnapshot heap, final SnapshotObject filter) {
		if (heap == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (filter == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		this.visitedMap = new IntSet(10000);
		final int objectCount = heap.getObjectCount();
		(this.visitedSet = heap.newObjectSet()).reset();
		// With 100 objects the first order is 101. Every assigned order is therefore larger than
		// any index into orders, and slots that were never stamped keep 0.
		this.nextOrder = objectCount + 1;
		this.orders = new int[objectCount];
		this.filter = filter;
		// The value returned by clearPadding seeds the counter that execute and markOrdered
		// decrement.
		this.remainingCount = filter.clearPadding();
	}

	@Override
	public boolean execute(final int objectId) {
		this.orders[objectId] = this.nextOrder;
		this.visitedSet.remove(objectId);
		if (this.filter.contains(objectId)) {
			--this.remainingCount;
		}
		return true;
	}

	public void markOrdered(final int objectId) {
		this.orders[objectId] = this.nextOrder;
		this.visitedSet.remove(objectId);
		if (this.filter.contains(objectId)) {
			--this.remainingCount;
		}
		this.nextOrder++;
	}

	public void visit(final IntArrayValue group) {
		if (group == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		group.forEach(this);
		if (group.size() > 1) {
			// The number is recorded before the increment below, so it is the one the group's
			// members were just given.
			this.visitedMap.add(this.nextOrder);
		}
		this.nextOrder++;
	}

	public int getOrder(final int objectId) {
		return this.orders[objectId];
	}
}

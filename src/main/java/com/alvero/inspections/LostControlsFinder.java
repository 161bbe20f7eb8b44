/*
 * Finds SWT Control instances in the inspected set that no Display's controlTable lists, and
 * groups them by dominator. It first gathers the non-null entries of each Display's controlTable
 * array into addedSet. It then scans the input set inside a progress range of 20 to 99, keeping
 * Controls that are not in addedSet and are not Shells. ControlCollector turns each dominator
 * group into an ObjectNode in the groups array.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntMap;
import com.alvero.snapshot.BitIterator;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.query.filter.ColumnRegexFilter;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressTracker;
import com.alvero.util.CollectionUtils;


final class LostControlsFinder implements ChunkProvider {
	final ChunkEntry[] groups;

	public LostControlsFinder(HeapSnapshot heapSnapshot, SnapshotObject snapshotObject) {
		IntMap intHashMap = new IntMap();
		SnapshotObject addedSet = heapSnapshot.newObjectSet();
		BitIterator bitIterator = (new ColumnRegexFilter("org.eclipse.swt.widgets.Display", true)).evaluate(heapSnapshot).iterator();

		// Collect the controls registered in every Display's controlTable
		while (bitIterator.advance()) {
			int object = bitIterator.getCurrent();
			ClassDescriptor classDescriptor = heapSnapshot.getClassOfObject(object);
			// A Display class without a controlTable field gives a negative index and is skipped.
			int refSlot = classDescriptor.getFieldIndex("controlTable");
			if (refSlot >= 0) {
				int controlTable = heapSnapshot.getReference(object, 1 + refSlot);
				// Only a non-null reference whose class is exactly Control[] is read; a table of
				// any other class is ignored.
				if (controlTable != 0 && heapSnapshot.getClassOfObject(controlTable).getName().equals("org.eclipse.swt.widgets.Control[]")) {
					int len = heapSnapshot.getRefCount(controlTable);

					for (int j = 1; j < len; ++j) {
						int subvalue = heapSnapshot.getReference(controlTable, j);
						if (subvalue != 0) {
							addedSet.add(subvalue);
						}
					}
				}
			}
		}

		SnapshotObject controlsSet = (new ColumnRegexFilter("org.eclipse.swt.widgets.Control", true)).evaluate(heapSnapshot);
		ProgressTracker progressTracker = ProgressTracker.getCurrent();
		// The input scan reports progress between 20 and 99, and popRange in finally restores the
		// tracker even if the scan throws.
		progressTracker.pushRange(20, 99);
		try {
			ProgressCounter progressCounter = progressTracker.iterate(snapshotObject);

			while (true) {
				if (!progressCounter.advance()) {
					break;
				}

				int value = progressCounter.getValue();
				// An object qualifies only if it is in the input set, matches the Control filter
				// and no controlTable holds it.
				if (controlsSet.contains(value) && !addedSet.contains(value)) {
					ClassDescriptor classDescriptor = heapSnapshot.getClassOfObject(value);
					if (!classDescriptor.getName().equals("org.eclipse.swt.widgets.Shell")) {
						// Group unregistered controls by their dominator
						CollectionUtils.getOrCreate(intHashMap, heapSnapshot.getDominator(value)).add(value);
					}
				}
			}
		} finally {
			progressTracker.popRange();
		}

		// Sized before forEachEntry because ControlCollector writes into this array by a running
		// index.
		groups = new ChunkEntry[intHashMap.size()];
		intHashMap.forEachEntry(new ControlCollector(this, heapSnapshot));
	}

	@Override
	public ChunkEntry[] getChunks() {
		return groups;
	}
}

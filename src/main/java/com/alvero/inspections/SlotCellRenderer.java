/*
 * Table listener that adds the group's field value after each object row in the
 * outgoing-references view and supplies the sort order for those rows. It acts only on objects in
 * its objectSet and does nothing when slot is null.
 */
package com.alvero.inspections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.RichLabel;
import com.alvero.ui.TableListener;

class SlotCellRenderer implements TableListener {
	private final FieldSlot slot;
	private final SnapshotObject objectSet;

	public SlotCellRenderer(@Nullable FieldSlot fieldSlot, SnapshotObject snapshotObject) {
		this.slot = fieldSlot;
		this.objectSet = snapshotObject;
	}

	@Override
	public void onEnd(@NotNull RichLabel richLabel, @NotNull HeapSnapshot heapSnapshot, int objectIndex) {
		if (this.slot == null) {
			return;
		}

		if (!objectSet.contains(objectIndex)) {
			return;
		}

		slot.render(richLabel, heapSnapshot, objectIndex);
	}


	@Override
	public int getLimit(@NotNull HeapSnapshot heapSnapshot, int n1, int n2) {
		if (this.slot == null) {
			return 0;
		}

		// Objects outside the set compare as 0, and so do values of different classes, such as an
		// Integer and a Long, so compareTo never receives a mismatched type.
		if (objectSet.contains(n1) && objectSet.contains(n2)) {
			Comparable n1Value = slot.getSortValue(heapSnapshot, n1);
			Comparable n2Value = slot.getSortValue(heapSnapshot, n2);
			if (n1Value.getClass().equals(n2Value.getClass())) {
				return n1Value.compareTo(n2Value);
			}
		}

		return 0;
	}
}

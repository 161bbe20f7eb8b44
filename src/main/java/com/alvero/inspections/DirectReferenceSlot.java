/*
 * Field slot for an instance field that references an array directly. It renders the field name,
 * two icons and the referenced array's dimensions and values, and it sorts rows by the dimensions
 * text. The referenced id is read at reference position fieldIndex + 1, the same offset
 * LostControlsFinder uses when it reads a field.
 */
package com.alvero.inspections;

import org.jetbrains.annotations.NotNull;

import com.alvero.deobfuscator.FieldName;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.ui.IconCache;
import com.alvero.ui.Icons;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.n.allocations.ArrayFormatter;

class DirectReferenceSlot extends FieldSlot {
	protected DirectReferenceSlot(ClassDescriptor classDescriptor, int fieldIndex, String fieldName) {
		super(classDescriptor, fieldIndex, fieldName);
	}

	@Override
	public void render(@NotNull RichLabel richLabel, @NotNull HeapSnapshot heapSnapshot, int index) {
		int objectId = heapSnapshot.getReference(index, 1 + fieldIndex);

		richLabel.appendGap(Spacing.small);
		richLabel.appendStyled(owner.getFieldName(fieldIndex), StyledColor.NAME);
		richLabel.appendGap(Spacing.small);
		richLabel.appendIcon(IconCache.loadIcon("/direct-ref.png"));
		richLabel.appendGap(Spacing.small);
		richLabel.appendIcon(Icons.array);
		richLabel.appendGap(Spacing.small);
		richLabel.appendText(ArrayFormatter.formatDimensions(heapSnapshot, objectId));

		// formatValues can return null, and then only the dimensions are shown.
		String values = ArrayFormatter.formatValues(heapSnapshot, objectId);
		if (values != null) {
			richLabel.appendText(values);
		}
	}

	@NotNull
	@Override
	public Comparable<?> getSortValue(HeapSnapshot heapSnapshot, int index) {
		// The sort key is the formatted dimension String, so rows are ordered lexically rather
		// than numerically.
		String dimensions = ArrayFormatter.formatDimensions(heapSnapshot, heapSnapshot.getReference(index, 1 + fieldIndex));
		return dimensions;
	}

	@Override
	public FieldName getFieldInfo() {
		return owner.getInstanceField(fieldIndex);
	}
}

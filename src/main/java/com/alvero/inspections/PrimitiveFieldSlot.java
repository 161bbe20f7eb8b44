/*
 * Field slot for a primitive instance field: it reads the field from the snapshot into a
 * PrimitiveElement and uses that element to print "name = value" and as the sort key. The element,
 * the label and getFieldInfo all take their descriptor from owner.getMethod(fieldIndex).
 */
package com.alvero.inspections;

import org.jetbrains.annotations.NotNull;

import com.alvero.deobfuscator.FieldName;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.explorer.outgoing.PrimitiveElement;

class PrimitiveFieldSlot extends FieldSlot {
	protected PrimitiveFieldSlot(ClassDescriptor owner, int fieldIndex, String fieldName) {
		super(owner, fieldIndex, fieldName);
	}

	@Override
	public void render(@NotNull RichLabel richLabel, @NotNull HeapSnapshot heapSnapshot, int objectIndex) {
		richLabel.appendGap(Spacing.small);
		richLabel.appendStyled(getFieldInfo().getName(), StyledColor.NAME);
		richLabel.appendGap(Spacing.small);
		richLabel.appendText("=");
		richLabel.appendGap(Spacing.small);
		createValue(heapSnapshot, objectIndex).describe(richLabel);
	}

	@NotNull
	public PrimitiveElement createValue(HeapSnapshot heapSnapshot, int objectIndex) {
		// Pairs the raw value from readPrimitiveField with the field's declared type, so the
		// element can describe and box it correctly.
		PrimitiveElement primitiveElement = new PrimitiveElement(objectIndex, 0L, owner.getMethod(fieldIndex), owner.getFieldType(fieldIndex), heapSnapshot.readPrimitiveField(objectIndex, fieldIndex));
		return primitiveElement;
	}

	@NotNull
	@Override
	public Comparable<?> getSortValue(HeapSnapshot heapSnapshot, int index) {
		// Rows sort by the boxed field value; SlotCellRenderer compares two boxes only when they
		// share a class.
		Comparable longValue = createValue(heapSnapshot, index).boxedValue();
		return longValue;
	}

	@Override public FieldName getFieldInfo() {
		return owner.getMethod(fieldIndex);
	}
}

/*
 * Base class for the field that an InstanceGroup is about: it keeps the owning class, the field
 * index and a display name. Subclasses render the field's value for one object, give a Comparable
 * for sorting and return the field's descriptor. SlotCellRenderer calls render and getSortValue,
 * while InstanceGroup and SlotValueProvider read the descriptor.
 */
package com.alvero.inspections;

import com.alvero.deobfuscator.FieldName;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.ui.RichLabel;

abstract class FieldSlot {
	final ClassDescriptor owner;
	final int fieldIndex;
	final String fieldName;

	protected FieldSlot(ClassDescriptor classDescriptor, int fieldIndex, String fieldName) {
		this.fieldIndex = fieldIndex;
		this.owner = classDescriptor;
		this.fieldName = fieldName;
	}

	public abstract void render(RichLabel richLabel, HeapSnapshot heapSnapshot, int objectIndex);

	public abstract Comparable<?> getSortValue(HeapSnapshot heapSnapshot, int objectIndex);

	public abstract FieldName getFieldInfo();
}

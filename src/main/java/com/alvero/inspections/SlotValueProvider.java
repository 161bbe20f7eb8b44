/*
 * Context that answers class-name and field-info queries for the results table by finding the
 * InstanceGroup of the current selection. It reads the table through the inspection's table field
 * at query time, so it always looks at the table most recently assigned there. Any other key, or a
 * selection outside a field group, gives null.
 */
package com.alvero.inspections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.alvero.n.binding.ContextFactory;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;

public class SlotValueProvider extends UiContext {
	final InefficientPrimitiveInspection inspection;

	public SlotValueProvider(InefficientPrimitiveInspection inspection) {
		this.inspection = inspection;
	}

	@Nullable
	public FieldSlot getSelectedSlot() {
		// Resolves the context of the current table component and walks from its selection to the
		// enclosing group.
		InstanceGroup instanceGroup = InefficientPrimitiveInspection.findGroup(ContextFactory.current().getContext(inspection.table.createComponent()));
		return instanceGroup == null ? null : instanceGroup.slot;
	}

	@Nullable
	@Override
	public Object getValue(@NotNull ContextKey key) {
		if (ContextKey.CLASS_NAME == key) {
			FieldSlot fieldSlot = getSelectedSlot();
			return fieldSlot == null ? null : fieldSlot.owner.getName();
		} else if (ContextKey.FIELD_INFO == key) {
			FieldSlot fieldSlot = getSelectedSlot();
			return fieldSlot == null ? null : fieldSlot.getFieldInfo();
		} else {
			return null;
		}
	}
}

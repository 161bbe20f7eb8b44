/*
 * Parent row of the waste tree: it gathers the ArrayItems for one field slot, or for no field when
 * the slot is null, and sums their waste and object counts when it is built. The constructor
 * points each item's group field back at this group, which WasteResults.getGroup and the count bar
 * rely on. Selecting the group collects the ids of every item into the selection set.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntProcedure;
import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.Icons;
import com.alvero.ui.RichTextBuilder;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;


final class InstanceGroup extends WasteItem {
	final ArrayList<ArrayItem> items;
	final FieldSlot slot;

	public InstanceGroup(@NotNull ArrayList<ArrayItem> arrayList, FieldSlot fieldSlot) {
		// The totals are computed once here, so items added to the list later do not change waste
		// or count3.
		super(describeGroup(fieldSlot), totalWaste(arrayList), totalCount(arrayList));
		this.items = arrayList;
		this.slot = fieldSlot;

		for (ArrayItem arrayItem : arrayList) {
			arrayItem.group = this;
		}
	}

	public static RichTextBuilder describeGroup(@Nullable FieldSlot fieldSlot) {
		RichTextBuilder builder = new RichTextBuilder();
		// A null slot stands for arrays that no instance field holds.
		if (fieldSlot == null) {
			builder.appendText("Arrays not referenced from particular instance field, e.g. static fields, local variables, elements of collections, etc.");
			return builder;
		}

		builder.appendIcon(Icons.classType);
		builder.appendGap(Spacing.small);
		builder.appendText(fieldSlot.owner.getName());
		builder.appendText(" : ");
		builder.appendStyled(fieldSlot.fieldName, StyledColor.NAME);
		builder.appendText(" ");
		// The styled field name is followed by the name taken from the slot's field descriptor.
		builder.appendText(fieldSlot.getFieldInfo().getName());
		return builder;
	}

	private static long totalWaste(ArrayList<ArrayItem> arrayList) {
		long total = 0L;

		ArrayItem item;
		// The increment clause runs after the body assigns item, so each item's waste is added
		// exactly once.
		for (Iterator iterator = arrayList.iterator(); iterator.hasNext(); total += item.waste) {
			item = (ArrayItem) iterator.next();
		}

		return total;
	}

	private static int totalCount(ArrayList<ArrayItem> arrayList) {
		int total = 0;

		ArrayItem item;
		// Counts ids rather than items: two items holding 3 and 5 ids give 8.
		for (Iterator iterator = arrayList.iterator(); iterator.hasNext(); total += item.objectIds.size()) {
			item = (ArrayItem) iterator.next();
		}

		return total;
	}

	@Override
	public int childCount() {
		return items.size();
	}

	@NotNull
	@Override
	public Columns getChild(int childIndex) {
		ArrayItem arrayItem = items.get(childIndex);
		return arrayItem;
	}

	@Override
	protected void collectObjects(@NotNull SnapshotObject container) {
		for (ArrayItem item : items) {
			item.objectIds.forEach((IntProcedure) (objectId) -> {
				container.add(objectId);
				return true;
			});
		}

	}

}

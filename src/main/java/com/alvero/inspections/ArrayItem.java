/*
 * Represents one leaf row of the primitive-waste results: a set of object ids that share one waste
 * figure, plus a static helper that builds a row's rich-text description. The constructor passes
 * the number of ids to WasteItem as the item count. The group field stays unset until an
 * InstanceGroup adopts the item. collectObjects copies every id into a selection set, which
 * WasteItemDescriptor triggers when the row is selected.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntProcedure;
import org.jetbrains.annotations.NotNull;

import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.RichTextBuilder;
import com.alvero.ui.StyledColor;
import com.alvero.util.StringUtils;


final class ArrayItem extends WasteItem {
	/**
	 * Set by the InstanceGroup constructor and null before that; WasteResults.getGroup reads it so
	 * the count bar can use the group's total.
	 */
	public InstanceGroup group;
	final IntArrayValue objectIds;

	public ArrayItem(@NotNull RichTextBuilder richTextBuilder, @NotNull IntArrayValue intArrayValue, long waste) {
		super(richTextBuilder, waste, intArrayValue.size());
		this.objectIds = intArrayValue;
	}

	/**
	 * In field mode the text reads like "Field values in range [0 ... 200] fit short", switching
	 * to "require capacity of" when minType equals declaredType; otherwise it starts with the
	 * declared type, as in "long values in range ... fit int".
	 */
	@NotNull
	public static RichTextBuilder describeWaste(@NotNull String declaredType, @NotNull String minType, @NotNull String minValue, @NotNull String maxValue, Integer sharedArrays, int objectCount, boolean fieldMode) {
		RichTextBuilder richTextBuilder = new RichTextBuilder();
		if (fieldMode) {
			boolean typesEqual = declaredType.equals(minType);
			if (minValue.equals(maxValue)) {
				richTextBuilder.appendText("Field value " + maxValue + (typesEqual ? " requires capacity of " : " fits "));
			} else {
				richTextBuilder.appendText("Field values in range [" + minValue + " ... " + maxValue + "]" + (typesEqual ? " require capacity of " : " fit "));
			}

			richTextBuilder.appendStyled(minType, StyledColor.NAME);
			// sharedArrays may be null, in which case the note about shared arrays is left out.
			if (sharedArrays != null) {
				richTextBuilder.appendStyled(" (" + StringUtils.formatCount(sharedArrays, "array") + " shared between " + StringUtils.formatCount(objectCount, "object") + ")", StyledColor.NOTE);
			}
		} else {
			richTextBuilder.appendStyled(declaredType, StyledColor.NAME);
			if (minValue.equals(maxValue)) {
				richTextBuilder.appendText(" value " + maxValue + " fits ");
			} else {
				richTextBuilder.appendText(" values in range [" + minValue + " ... " + maxValue + "] fit ");
			}

			richTextBuilder.appendStyled(minType, StyledColor.NAME);
		}

		return richTextBuilder;
	}

	/**
	 * A leaf row, so the tree table shows no children under it.
	 */
	@Override
	public int childCount() {
		return 0;
	}

	@Override
	protected void collectObjects(@NotNull SnapshotObject container) {
		// Returning true keeps the iteration going, so every id is added.
		objectIds.forEach((IntProcedure) (objectId) -> {
			container.add(objectId);
			return true;
		});
	}
}

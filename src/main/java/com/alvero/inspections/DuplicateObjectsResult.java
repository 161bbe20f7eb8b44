/*
 * One table row for a set of objects reported as duplicates of each other. The label is built from
 * the first id only. Arrays show their dimensions plus either their chars or their formatted
 * values. Other objects show an icon, their class name, and either their chars or the text their
 * class adapter writes. The row has two children: an IndexPair for that first object and an action
 * item that opens all ids in a new tab.
 */
package com.alvero.inspections;

import com.alvero.actions.RetainedObjectsAction;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.Columns;
import com.alvero.heap.model.EnumMarker;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.IndexPair;
import com.alvero.heap.model.ValueAdapter;
import com.alvero.ui.CellKind;
import com.alvero.ui.Icons;
import com.alvero.ui.RichLabel;
import com.alvero.ui.RichTextBuilder;
import com.alvero.ui.SettingsRegistry;
import com.alvero.ui.Spacing;
import com.alvero.ui.TabbedPane;
import com.alvero.n.allocations.ActionItem;
import com.alvero.n.allocations.ArrayFormatter;
import com.alvero.deadlock.Formats;
import com.alvero.util.Asserts;

public final class DuplicateObjectsResult extends ChunkEntry {
	final long wastedBytes;
	final int duplicateCount;
	private final Columns[] actions;

	public DuplicateObjectsResult(final HeapSnapshot heap, final int[] objectIds, final long wastedBytes) {
		// objectIds must be non-empty, because both the label and the class name given to the
		// superclass come from objectIds[0].
		super(describeObjects(heap, objectIds), objectIds, 0L, heap.getClassOfObject(objectIds[0]).getNode().getName());
		this.wastedBytes = wastedBytes;
		this.duplicateCount = objectIds.length;
		final ActionItem openAll = new ActionItem("Only one of the duplicate objects is shown. Open all " + Formats.formatInteger(this.duplicateCount) + " duplicates in a new tab.");
		openAll.action = () -> {
			// Runs only when the item is chosen. It opens every id of this row in a new tab of the
			// snapshot's view in the main frame.
			final TabbedPane tabs = SettingsRegistry.createAndConfigureFrame().getSettings().findSnapshotView(heap.getSnapshotInfo());
			if (tabs == null) {
				Asserts.fail();
			}
			RetainedObjectsAction.openObjectsInTab(this.newSource(), tabs, heap);
		};
		// The first child shows the same object that the row's label describes.
		this.actions = new Columns[]{ new IndexPair(objectIds[0], -1), openAll };
	}

	@Override
	protected String describeRange(final int i, final int j) {
		return Formats.formatCountWithUnit(j, "duplicate object");
	}

	@Override
	public int getSize() {
		return this.duplicateCount;
	}

	@Override
	public int childCount() {
		return this.actions.length;
	}

	@Override
	public Columns getChild(final int index) {
		final Columns action;
		if ((action = this.actions[index]) == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return action;
	}

	private static RichTextBuilder describeObjects(final HeapSnapshot heap, final int[] objectIds) {
		final int objectId = objectIds[0];
		final RichTextBuilder text = new RichTextBuilder();
		if (heap.isArrayObject(objectId)) {
			text.add(Icons.array);
			text.add(Spacing.small);
			text.append(ArrayFormatter.formatDimensions(heap, objectId));
			final char[] chars = heap.readChars(objectId, false);
			if (chars != null) {
				// Long arrays whose elements are all the same char below space are shortened to
				// that first char. MIN_SAME_ELEMENTS or more such chars print as {all chars = x}
				// instead of the whole text.
				if (chars.length >= ArrayFormatter.MIN_SAME_ELEMENTS && chars[0] < ' ' && heap.isUniformArray(objectId)) {
					text.append(" {all chars = ").append(new String(chars, 0, 1)).append("}");
				} else {
					text.append(" \"").append(new String(chars)).append("\"");
				}
			} else {
				// Arrays with no readable chars fall back to formatValues. Nothing is appended
				// when it returns null.
				final String values = ArrayFormatter.formatValues(heap, objectId);
				if (values != null) {
					text.append(values);
				}
			}
		} else {
			final ValueAdapter adapter = heap.getClassOfObject(objectId).getAnnotations();
			final ClassDescriptor cls = heap.getClassOfObject(objectId);
			// Classes whose adapter is an EnumMarker get the enum icon; all others get the plain
			// object icon.
			if (adapter instanceof EnumMarker) {
				text.add(Icons.enumType);
			} else {
				text.add(Icons.regularObject);
			}
			text.add(Spacing.small);
			text.append(cls.getName());
			final char[] chars = heap.readChars(objectId, false);
			if (chars != null) {
				text.append(" \"").append(new String(chars)).append("\"");
			} else if (adapter != null) {
				final RichLabel label = new RichLabel(CellKind.RENDERER);
				adapter.write(label, heap, objectId);
				text.add(Spacing.small);
				text.append(label.getValueText());
			}
		}
		return text;
	}
}

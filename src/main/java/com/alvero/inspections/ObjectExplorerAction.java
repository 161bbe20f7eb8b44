/*
 * Detail view that shows the outgoing references of the objects in the selected result row.
 * createSelectionView fills a new object set from the row's display item and looks up the
 * enclosing InstanceGroup. It passes the group's field slot to a SlotCellRenderer, so the explorer
 * can print and sort that field's value beside each object. isApplicable and createComponent cast
 * the context to ViewContext.
 */
package com.alvero.inspections;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.DisplayItem;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.explorer.outgoing.OutgoingReferences;
import com.alvero.views.AbstractView;

class ObjectExplorerAction extends AbstractView {
	private final HeapSnapshot snapshot;

	public ObjectExplorerAction(HeapSnapshot heapSnapshot) {
		super("Object Explorer");
		this.snapshot = heapSnapshot;
	}

	public boolean hasSelection(@NotNull ViewContext viewContext) {
		return viewContext.getMemObjectGroup() != null;
	}

	@NotNull
	public JComponent createSelectionView(@NotNull ViewContext viewContext) {
		DisplayItem displayItem = viewContext.getMemObjectGroup();
		SnapshotObject objectSet = snapshot.newObjectSet();
		// For WasteItem rows this calls collectObjects, which copies the row's ids into objectSet.
		displayItem.setSelection(objectSet);
		InstanceGroup group = InefficientPrimitiveInspection.findGroup(viewContext);
		// The slot stays null for a row outside any group and for the no-field group, and the
		// renderer then adds nothing.
		FieldSlot slot = null;
		if (group != null) {
			slot = group.slot;
		}

		// The renderer gets the same objectSet, so it renders slot values only for the selected
		// objects.
		SlotCellRenderer slotCellRenderer = new SlotCellRenderer(slot, objectSet);
		JComponent component = (new OutgoingReferences(snapshot, objectSet, slotCellRenderer)).createComponent();

		return component;
	}

	@NotNull
	@Override
	public String getEmptyMessage() {
		String s = "No objects are selected in the upper table";
		return s;
	}

	@NotNull
	@Override
	public String getDescription() {
		String s = "Objects selected in the upper table";
		return s;
	}

	@NotNull
	@Override
	public JComponent createComponent(@NotNull UiContext value) {
		JComponent component = createSelectionView((ViewContext) value);
		return component;
	}

	@Override
	public boolean isApplicable(@NotNull UiContext value) {
		return hasSelection((ViewContext) value);
	}
}

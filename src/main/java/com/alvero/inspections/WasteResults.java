/*
 * Tree table for the primitive-waste inspection, with InstanceGroup rows on the first of its two
 * levels and ArrayItem rows below them. Its three columns show the field, the object count and the
 * waste in bytes. The constructor registers a SlotValueProvider for its component so other views
 * can ask for the selected field's class and descriptor. getGroup lets the count bar find the
 * group for either kind of row.
 */
package com.alvero.inspections;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.explorer.outgoing.ObjectComparator;
import com.alvero.explorer.outgoing.OutgoingRefsRenderer;
import com.alvero.export.ExportName;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.util.Assertions;

final class WasteResults extends ChunkTableEditor {
	final InefficientPrimitiveInspection inspection;

	public WasteResults(InefficientPrimitiveInspection inspection, HeapSnapshot heapSnapshot) {
		super(heapSnapshot, new ExportName("Inefficient primitive data type usage inspection"), "Run inspection to see the results");
		this.inspection = inspection;
		ContextRegistry.addContext(createComponent(), new SlotValueProvider(inspection));
	}

	@Override
	protected int getLevelCount() {
		return 2;
	}

	@Override
	protected void addColumns(@NotNull ArrayList<ColumnDefinition<Columns>> columnsArrayList) {
		columnsArrayList.add(new ColumnDefinition<Columns>("Field", new ObjectComparator(heap), new OutgoingRefsRenderer(heap)));
		columnsArrayList.add(new ColumnDefinition<Columns>("Objects", (column0, column1) -> {
			// Rows that are not WasteItems compare as 0 in this column.
			if (column0 instanceof WasteItem && column1 instanceof WasteItem) {
				return Assertions.compare(((WasteItem) column0).count3, ((WasteItem) column1).count3);
			}

			return 0;
		}, new ObjectsCountHandler(this), null));
		columnsArrayList.add(new ColumnDefinition<Columns>("Waste", (column0, column1) -> {
			if (column0 instanceof WasteItem && column1 instanceof WasteItem) {
				// Compares the byte counts as longs, so 4096 sorts after 512.
				return Assertions.compare(((WasteItem) column0).waste, ((WasteItem) column1).waste);
			}

			return 0;
		}, new WasteSizeHandler(this), "Memory waste (in bytes)"));
	}

	@Nullable
	public InstanceGroup getGroup(@NotNull Columns item) {
		if (item instanceof InstanceGroup) {
			return (InstanceGroup) item;
		} else {
			// Returns null for an ArrayItem that no group has adopted yet.
			return item instanceof ArrayItem ? ((ArrayItem) item).group : null;
		}
	}
}

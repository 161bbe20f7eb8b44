/*
 * Inspection that looks for long, int and short fields and arrays whose values would fit a
 * narrower type. collectChunks builds the analyzer from the min-waste threshold and the two
 * ignore-filtered checkboxes, and those fields stay null until createOptions has run. Results go
 * into a WasteResults tree table, with a tabbed detail panel that offers object explorer, GC root
 * path and allocation views of the selection. findGroup is shared with ObjectExplorerAction and
 * SlotValueProvider so they can map a selected row to its InstanceGroup.
 */
package com.alvero.inspections;

import java.util.Arrays;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.binding.UiContext;
import com.alvero.n.inspection_view.IgnoreFilteredOption;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.MinWasteOption;
import com.alvero.n.inspection_view.NumberOption;
import com.alvero.n.inspection_view.OptionControl;
import com.alvero.treetable.TreeTable;
import com.alvero.views.AbstractView;
import com.alvero.views.AllocationsView;
import com.alvero.views.GcRootPathsView;
import com.alvero.views.TabbedContentPanel;

public final class InefficientPrimitiveInspection extends AbstractChunkInspection {
	private static final String NAME = "Inefficient primitive data type usage";
	private static final String DESCRIPTION = "Inefficient primitive data type usage inspection";

	private NumberOption mainFilter;
	private IgnoreFilteredOption primitiveFieldsFilter;
	private IgnoreFilteredOption arrayFieldsFilter;

	public InefficientPrimitiveInspection(HeapSnapshot heapSnapshot, SnapshotObject snapshotObject, InspectionsPanel inspectionsPanel) {
		super(NAME, heapSnapshot, snapshotObject, "inefficient-data-type", inspectionsPanel);
	}

	protected WasteResults createResults() {
		return new WasteResults(this, getSnapshot());
	}

	@Override
	protected ChunkProvider collectChunks(SnapshotObject snapshotObject) {
		// The option states are read each time chunks are collected, not when the options are
		// created.
		return new ArrayPackingAnalyzer(snapshotObject, mainFilter.getIntValue(), primitiveFieldsFilter.isChecked(), arrayFieldsFilter.isChecked());
	}

	@Override
	protected final int countResults(boolean limited) {
		// The limited flag is ignored, so results are always counted without a limit.
		return super.countResults(false);
	}

	@NotNull
	@Override
	protected JComponent createView() {
		// table is a superclass field that SlotValueProvider reads later; each call replaces it
		// with a new WasteResults.
		table = createResults();
		TabbedContentPanel<?> panel = new TabbedContentPanel<>(
				table,
				Arrays.asList((AbstractView) new ObjectExplorerAction(getSnapshot()),
						(AbstractView) new GcRootPathsView(getSnapshot()),
						(AbstractView) new AllocationsView(getSnapshot())
				)
		);

		JComponent component = panel.getComponent();
		return component;
	}

	@NotNull
	@Override
	protected String getDescription() {
		String s = "Find situations when unnecessarily large primitive data type is used to store values that might fit a smaller data type instead, e.g. when long is used instead of int or int instead of byte. Such usage might result in memory waste.\n\nThe inspection analyzes long, int, short as well as long[], int[], short[] instance fields per class, as well as standalone long[], int[], short[] arrays.";
		return s;
	}

	@Override
	protected OptionControl[] createOptions() {
		this.mainFilter = new MinWasteOption(this);
		this.primitiveFieldsFilter = new IgnoreFilteredOption(this, "filter-primitive-fields", "Ignore primitive fields of filtered classes", true);
		this.arrayFieldsFilter = new IgnoreFilteredOption(this, "filter-array-fields", "Ignore array fields of filtered classes", false);
		return new OptionControl[]{this.mainFilter, this.primitiveFieldsFilter, this.arrayFieldsFilter};
	}

	// Walks up from the selected row to the group that contains it
	@Nullable
	static InstanceGroup findGroup(@NotNull UiContext context) {
		// Returns null when the component is not a tree table, when no single row is selected, or
		// when the upward walk reaches null before it finds a group.
		JComponent component = context.getComponent();
		if (!(component instanceof TreeTable)) {
			return null;
		}

		TreeTable treeTable = (TreeTable) component;
		Object selected = treeTable.getSingleSelected();
		while (!(selected instanceof InstanceGroup)) {
			if (selected == null) {
				return null;
			}
			// For a selected ArrayItem this takes one step to its InstanceGroup parent; a selected
			// group is returned without any step.
			selected = treeTable.getDataModel().getParent(selected);
		}

		return (InstanceGroup) selected;
	}

	@Override
	protected ChunkTable createResultTable() {
		// Each call builds a new WasteResults, which also registers a new SlotValueProvider for
		// its component.
		return createResults();
	}
}

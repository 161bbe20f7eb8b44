/*
 * Connects LostControlsFinder to the chunk-inspection framework: collectChunks runs the finder
 * over the selected object set, and createResultTable shows the groups in a LostControlsInspection
 * table. Its one option is the default ignore-filtered checkbox. The description text tells the
 * user what counts as a lost control and how to follow up.
 */
package com.alvero.inspections;

import org.jetbrains.annotations.NotNull;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.inspection_view.IgnoreFilteredOption;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.OptionControl;

public final class LostSwtControlsInspection extends AbstractChunkInspection {
	private static final String NAME = "Lost SWT controls";
	private static final String DESCRIPTION = "Lost SWT controls inspection";

	public LostSwtControlsInspection(HeapSnapshot heapSnapshot, SnapshotObject snapshotObject, InspectionsPanel inspectionsPanel) {
		super(NAME, heapSnapshot, snapshotObject, "lost-swt", inspectionsPanel);
	}

	protected ChunkTable createView2() {
		// Builds a new table on the current snapshot each time it is called.
		return new LostControlsInspection(getSnapshot());
	}

	@Override
	protected ChunkProvider collectChunks(SnapshotObject snapshotObject) {
		// The finder does all of its work in its constructor, so this call performs the whole
		// scan.
		return new LostControlsFinder(getSnapshot(), snapshotObject);
	}

	@NotNull
	@Override
	protected String getDescription() {
		String s = "Find SWT control instances not accessible from shown UI.\n\nTechnically, it finds instances of org.eclipse.swt.widgets.Control which\nare not accessible from org.eclipse.swt.widgets.Display's field 'controlTable'.\n\nProblem: possible memory leaks.\nPossible solutions: examine paths to lost objects to see if they really leaked";
		return s;
	}

	@Override
	protected OptionControl[] createOptions() {
		return new OptionControl[]{new IgnoreFilteredOption(this)};
	}

	@Override
	protected ChunkTable createResultTable() {
		return createView2();
	}
}

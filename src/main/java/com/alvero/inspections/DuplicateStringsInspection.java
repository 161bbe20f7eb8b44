/*
 * Configures and launches the duplicate-strings inspection. createOptions builds a minimum
 * duplicate count option (2 or more, default 2) and a minimum waste option. collectChunks passes
 * their current values and the chosen object set to a DuplicateStringsFinder, which does the whole
 * search while it is being constructed. createResultTable shows the result in a
 * DuplicateStringsRunner table. isIncremental returns true.
 */
package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.MinWasteOption;
import com.alvero.n.inspection_view.NumberOption;
import com.alvero.n.inspection_view.OptionControl;

public final class DuplicateStringsInspection extends AbstractChunkInspection {
	private static final String NAME = "Duplicate strings";
	private static final String INSPECTION_NAME = "Duplicate strings inspection";

	private NumberOption minDuplicatesOption;
	private NumberOption identityOption;

	public DuplicateStringsInspection(final HeapSnapshot heap, final SnapshotObject objectSet, final InspectionsPanel panel) {
		super("Duplicate strings", heap, objectSet, "duplicate-strings", panel);
	}

	@Override
	protected boolean isIncremental() {
		return true;
	}

	protected ChunkTableEditor createRunner() {
		return new DuplicateStringsRunner(getSnapshot());
	}

	@Override
	protected ChunkProvider collectChunks(final SnapshotObject snapshot) {
		// The option fields are read at call time, so createOptions must have run first, and each
		// run uses the values set at that moment.
		return new DuplicateStringsFinder(getSnapshot(), snapshot, this.minDuplicatesOption.getIntValue(), this.identityOption.getIntValue());
	}

	@Override
	protected String getDescription() {
		String value = "Find java.lang.String with identical text values.\nProblem: duplicate strings waste memory.\nPossible solution: share string instances via pooling or using intern().";
		if (value == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return value;
	}

	@Override
	protected OptionControl[] createOptions() {
		this.minDuplicatesOption = new MinDuplicatesStringOption(this, "Minimum number of duplicates:", 2, null, "min-duplicates");
		this.identityOption = new MinWasteOption(this);
		return new OptionControl[]{ this.minDuplicatesOption, this.identityOption };
	}

	@Override
	protected ChunkTable createResultTable() {
		return this.createRunner();
	}
}

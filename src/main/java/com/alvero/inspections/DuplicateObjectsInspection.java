/*
 * Configures and launches the duplicate-objects inspection. createOptions builds the option
 * controls and keeps them in fields. collectChunks reads their current values into a
 * ReferenceChainBuilder that searches the given object set. createResultTable shows the rows in a
 * DuplicateObjectsRunner table. collectChunks dereferences the option fields, so createOptions
 * must run before it.
 */
package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.inspection_view.BooleanOption;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.MinWasteOption;
import com.alvero.n.inspection_view.NumberOption;
import com.alvero.n.inspection_view.OptionControl;
import com.alvero.util.ArrayUtil;

public final class DuplicateObjectsInspection extends AbstractChunkInspection {
	private static final String NAME = "Duplicate objects";
	private static final String INSPECTION_NAME = "Duplicate objects inspection";

	private NumberOption minDuplicatesOption;
	private NumberOption identityOption;
	private NumberOption passCountOption;
	private BooleanOption unusedOption;
	private BooleanOption ignoreOuterOption;

	public DuplicateObjectsInspection(final HeapSnapshot heap, final SnapshotObject objectSet, final InspectionsPanel panel) {
		super("Duplicate objects", heap, objectSet, "duplicate-objects", panel);
	}

	protected ChunkTableEditor createRunner() {
		return new DuplicateObjectsRunner(getSnapshot());
	}

	@Override
	protected ChunkProvider collectChunks(final SnapshotObject snapshot) {
		// The arguments are, in order: the minimum duplicate count, the minimum waste value, the
		// maximum pass count and the ignore-outer flag. The last argument is always false here.
		return new ReferenceChainBuilder(getSnapshot(), snapshot, this.minDuplicatesOption.getIntValue(), this.identityOption.getIntValue(), this.passCountOption.getIntValue(), this.ignoreOuterOption.isChecked(), false);
	}

	@Override
	protected String getDescription() {
		String value = "Find objects of the same class with the same value. With a single pass the inspection finds objects equal field by field, and arrays equal element by element. With multiple passes (default) duplicates of a higher order can be found: objects (e.g. lists or maps) are considered same if they refer objects with the same value, as detected on previous passes.\n\nProblem: duplicate instances waste memory.\nPossible solution: reduce the number of instances by sharing them, lazily creating them, not storing them permanently.";
		if (value == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return value;
	}

	@Override
	protected OptionControl[] createOptions() {
		// The two count options reject values below their floor: at least 2 duplicates and at
		// least 1 pass. Their defaults are 2 and 10.
		this.minDuplicatesOption = new MinDuplicatesObjectsOption(this, "Minimum number of duplicates:", 2, null, "min-duplicates");
		this.identityOption = new MinWasteOption(this);
		this.passCountOption = new PassCountOption(this, "Max. number of passes:", 10, null, "pass-count");
		// unusedOption is always null here. It still goes into the array handed to removeNulls
		// below.
		this.unusedOption = null;
		this.ignoreOuterOption = new BooleanOption(this, "java-duplicates-ignore-outer-class", "Ignor_e references to outer class (\"this$*\" fields)", true);
		return ArrayUtil.removeNulls(new OptionControl[]{ this.minDuplicatesOption, this.identityOption, this.passCountOption, this.ignoreOuterOption, this.unusedOption });
	}

	@Override
	protected ChunkTable createResultTable() {
		return this.createRunner();
	}
}

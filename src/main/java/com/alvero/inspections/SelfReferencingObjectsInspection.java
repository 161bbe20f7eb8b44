/*
 * Defines the self-referencing-objects inspection: collecting runs SelfReferenceGrouper over the
 * chosen nodes, and results go to a new SelfReferenceInspectionResults table. Its only option is
 * IgnoreFilteredOption. The base class is given the title, the id string
 * "self-referencing-objects" and the panel.
 */
package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.inspection_view.IgnoreFilteredOption;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.OptionControl;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings("WeakerAccess")
public final class SelfReferencingObjectsInspection extends AbstractChunkInspection {

    private static final String TITLE = "Self referencing objects";
    private static final String INSPECTION_TITLE = "Self referencing objects inspection";

    public SelfReferencingObjectsInspection(HeapSnapshot heap, SnapshotObject nodes, InspectionsPanel panel) {
        super(TITLE, heap, nodes, "self-referencing-objects", panel);
    }

    protected ChunkTableEditor createResultsInspection() {
        // Each call creates a new table.
        return new SelfReferenceInspectionResults(getSnapshot());
    }

    @Override
    protected ChunkProvider collectChunks(SnapshotObject nodes) {
        // The grouper does all of its scanning in its constructor, so this call does the full pass
        // over nodes.
        return new SelfReferenceGrouper(getSnapshot(), nodes);
    }

    @NotNull
    @Override
    protected String getDescription() {
        return "Find objects with fields referencing 'this'.\n" +
                "Problem: possibly incorrect logic and/or memory waste.\n" +
                "Possible solution: remove redundant fields.";
    }

    @Override
    protected OptionControl[] createOptions() {
        // IgnoreFilteredOption is the only option offered for this inspection.
        return new OptionControl[] {
                new IgnoreFilteredOption(this),
        };
    }

    @Override
    protected ChunkTable createResultTable() {
        // This delegates to createResultsInspection, so each call creates a fresh table.
        return createResultsInspection();
    }
}

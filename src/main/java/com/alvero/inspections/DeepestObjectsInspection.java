/*
 * Inspection that lists the objects farthest from a GC root. createOptions builds the
 * maximum-count option. collectChunks first stores the set's maximum depth in maxDepth, then
 * builds DeepestObjectsNodes capped at the option's current value. The result table is a
 * DeepestObjectsView, and its distance bar reads maxDepth back through its owner, so that field
 * always holds the value from the latest run.
 */
package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.NumberOption;
import com.alvero.n.inspection_view.OptionControl;

public final class DeepestObjectsInspection extends AbstractChunkInspection {

    private static final String TITLE = "Objects with biggest distance to nearest GC root";
    private static final String INSPECTION_TITLE = "Objects with biggest distance to nearest GC root inspection";
    /**
     * Written by each collectChunks call and read by DistanceSelector; it stays 0 until the first
     * run.
     */
    long maxDepth;
    private NumberOption maxCountOption;

    /**
     * @param heap    a {@link HeapSnapshot} object.
     * @param objects a {@link SnapshotObject} object.
     * @param panel   a {@link InspectionsPanel} object.
     */
    public DeepestObjectsInspection(HeapSnapshot heap, SnapshotObject objects, InspectionsPanel panel) {
        super("Objects with biggest distance to nearest GC root", heap, objects, "deepest-objects", panel);
    }

    protected ChunkTableEditor filterCandidates() {
        return new DeepestObjectsView(this, getSnapshot());
    }

    @Override
    protected ChunkProvider collectChunks(SnapshotObject objects) {
        // maxCountOption is assigned only in createOptions, so createOptions must have run before
        // this method, or this line fails.
        maxDepth = objects.getSnapshot().getDominatorComputer().computeMaxDepth(objects);
        return new DeepestObjectsNodes(getSnapshot(), objects, maxCountOption.getIntValue());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDescription() {
        String description = "Find objects with longest paths to GC root.\nIntention: helps finding longest chains of objects such as"
                + " linked lists, queues, trees etc.";
        return description;
    }

    @Override
    protected OptionControl[] createOptions() {
        // The default is 50, and MaxObjectCountOption rejects any value below 1, so the node
        // builder is never asked for zero objects.
        maxCountOption = new MaxObjectCountOption(this, "Show up to ", 50, " objects with biggest distance", "max-object-count");
        return new OptionControl[]{maxCountOption};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ChunkTable createResultTable() {
        return filterCandidates();
    }
}

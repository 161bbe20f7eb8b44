/*
 * Inspection that lists non-zero-based arrays grouped by their dominator. It has no options.
 * collectChunks builds a NonZeroBasedArrayGroups over the current snapshot, and createResultTable
 * returns a NonZeroBasedArraysResults table with a name column and an array count column.
 */
package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.export.ExportName;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.OptionControl;

public final class NonZeroBasedArraysInspection extends AbstractChunkInspection {
    private static final String DISPLAY_NAME = "Non-zero-based arrays";
    private static final String INSPECTION_NAME = "Non-zero-based arrays inspection";

    public NonZeroBasedArraysInspection(HeapSnapshot heap, SnapshotObject progressCompletionArgument, InspectionsPanel panel) {
        super("Non-zero-based arrays", heap, progressCompletionArgument, "non-zero-based-arrays", panel);
        // These null checks run only after the superclass constructor has already received both
        // arguments.
        if(heap == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if(progressCompletionArgument == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
    }

    /**
     * Each call makes a new results table bound to this inspection, with its export name and
     * empty-state message.
     */
    protected ChunkTableEditor filterCandidates() {
        return new NonZeroBasedArraysResults(this, getSnapshot(), new ExportName("Non-zero-based arrays inspection"), "Run inspection to see the results");
    }

    @Override
    protected ChunkProvider collectChunks(SnapshotObject progressCompletionArgument) {
        return new NonZeroBasedArrayGroups(getSnapshot(), progressCompletionArgument);
    }

    @Override
    protected String getDescription()
    {
        String text = "Find non-zero-based arrays.\nNon-zero-based arrays can cause performance and portability problems.";

        if (text == null)
        {
            throw new IllegalStateException("Method must not return null");
        }
        else
        {
            return text;
        }
    }

    @Override
    protected OptionControl[] createOptions() {
        // The option array is empty, so there is nothing to configure and no option values reach
        // the chunk provider.
        return new OptionControl[0];
    }

    @Override
    protected ChunkTable createResultTable() {
        return this.filterCandidates();
    }
}

/*
 * Inspection that reports native memory held by NIO direct buffers. collectChunks runs
 * DirectBufferNodes over the chosen set; that class keeps DirectByteBuffer objects that are not
 * slices and groups them by class, summing their native bytes. Each createResultTable call returns
 * a new DirectBuffersView to show those chunks, and the inspection offers no options.
 */
package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.OptionControl;

public final class DirectBuffersInspection extends AbstractChunkInspection {

    private static final String TITLE = "NIO direct buffers native memory usage";
    private static final String INSPECTION_TITLE = "NIO direct buffers native memory usage inspection";

    /**
     * @param heap    a {@link HeapSnapshot} object.
     * @param objects a {@link SnapshotObject} object.
     * @param panel   a {@link InspectionsPanel} object.
     */
    public DirectBuffersInspection(HeapSnapshot heap, SnapshotObject objects, InspectionsPanel panel) {
        super("NIO direct buffers native memory usage", heap, objects, "direct-buffers", panel);
    }


    protected ChunkTableEditor filterCandidates() {
        return new DirectBuffersView(this, getSnapshot());
    }

    @Override
    protected ChunkProvider collectChunks(SnapshotObject objects) {
        // Every run scans the given set again, because no chunks are kept between calls.
        return new DirectBufferNodes(getSnapshot(), objects);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDescription() {
        String desc = "Show native memory usage of NIO direct buffers.\nDirect buffers allocate memory outside the Java heap,"
                + " thus contributing to overall JVM process memory usage.";
        return desc;
    }

    @Override
    protected OptionControl[] createOptions() {
        // An empty array rather than null, since this inspection takes no settings.
        return new OptionControl[0];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ChunkTable createResultTable() {
        return filterCandidates();
    }
}

/*
 * Defines the inspection for non-serializable objects reachable from serializable ones. Collecting
 * runs SerializableReferenceGrouper with reportReferences false. Results appear in a
 * NonSerializableInspectionResults table, placed in a tabbed panel beside a serializable-paths
 * view and an allocations view. It offers no options, and on vanilla HPROF snapshots, where the
 * grouper returns no chunks, it shows a dedicated empty message.
 */
package com.alvero.inspections;

import java.util.Arrays;

import javax.swing.JComponent;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.OptionControl;
import com.alvero.views.AllocationsView;
import com.alvero.views.AbstractView;
import com.alvero.views.SerializablePathsView;
import com.alvero.views.TabbedContentPanel;
import org.jetbrains.annotations.NotNull;

public final class SerializationInspection extends AbstractChunkInspection {

    private static final String TITLE = "Non-serializable objects referenced from Serializable";
    private static final String INSPECTION_TITLE = "Non-serializable objects referenced from Serializable inspection";

    public SerializationInspection(HeapSnapshot heap, SnapshotObject nodes, InspectionsPanel panel) {
        super(TITLE, heap, nodes, "serialization", panel);
    }

    @NotNull
    @Override
    protected JComponent createView() {
        // The table is stored in the inherited table field before the panel is built, so the panel
        // and the base class share one table instance.
        table = createResults();
        TabbedContentPanel panel = new TabbedContentPanel<>(
                table,
                Arrays.asList(new AbstractView[]{
                        new SerializablePathsView(getSnapshot()),
                        new AllocationsView(getSnapshot())
                })
        );
        return panel.getComponent();
    }

    protected ChunkTableEditor createResults() {
        return new NonSerializableInspectionResults(this, getSnapshot());
    }

    @Override
    protected ChunkProvider collectChunks(SnapshotObject nodes) {
        // false means the walk does not go into another group's candidate objects.
        return new SerializableReferenceGrouper(nodes, false);
    }

    @NotNull
    @Override
    protected String getDescription() {
        return "Find non-serializable objects accessible from serializable objects.\n" +
                "Problem: such objects cause java.io.NotSerializableException on attempt to serialize them.\n" +
                "Possible solution: make sure serializable objects do not refer to non-serializable objects,\n" +
                "or use 'transient' modifier for fields not intended for serialization.";
    }

    @Override
    protected OptionControl[] createOptions() {
        // An empty array gives this inspection no option controls.
        return new OptionControl[0];
    }

    @NotNull
    @Override
    protected String getEmptyMessage() {
        // This matches the grouper, which produces no chunks for vanilla HPROF, so the user sees
        // why the results are empty.
        return project.isVanillaHprof() ? "This inspection is not available for HPROF snapshots. Find detail in the Help." : super.getEmptyMessage();
    }

    @Override
    protected ChunkTable createResultTable() {
        // This delegates to createResults, so each call creates a fresh table that is separate
        // from the one createView stores.
        return createResults();
    }
}

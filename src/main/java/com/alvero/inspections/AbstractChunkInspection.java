/*
 * Base for inspections that group heap objects into chunks and show them in a table next to
 * GC-root-path and allocation tabs. A subclass supplies the table through createResultTable and
 * the grouping through collectChunks. createView builds the table. countFor later clears it,
 * collects chunks, hands them to the table on the event thread and returns the summed chunk sizes
 * as the count. These steps share the table field, so createView has to run before countFor,
 * getResult or createProgressListener.
 */
package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.SwingUtils;
import com.alvero.explorer.outgoing.ObjectRange;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.treetable.TableScrollPane;
import com.alvero.views.AllocationsView;
import com.alvero.views.GcRootPathsView;
import com.alvero.views.AbstractView;
import com.alvero.views.TabbedContentPanel;
import com.alvero.ui.scroll.ContentScrollPane;

import java.awt.EventQueue;
import java.util.Arrays;

import javax.swing.JComponent;

public abstract class AbstractChunkInspection extends CandidateFilterInspection {
    /**
     * Set only by createView and null until then.
     */
    protected ChunkTable table;

    protected AbstractChunkInspection(final String name, final HeapSnapshot heapSnapshot, final SnapshotObject candidates, final String inspectionKey, final InspectionsPanel context) {
        super(name, heapSnapshot, candidates, inspectionKey, context);
        if (name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (heapSnapshot == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (candidates == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (inspectionKey == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
    }

    @Override
    protected JComponent createView() {
        table = createResultTable();
        // The result table fills the first tab, and the two extra views read the same snapshot.
        final JComponent component = new TabbedContentPanel<>(table, Arrays.asList(new AbstractView[]{new GcRootPathsView(getSnapshot()), new AllocationsView(getSnapshot())})).getComponent();
        if (component == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return component;
    }

    protected final TableScrollPane getResult() {
        // Throws ClassCastException if the table's component is not a TableScrollPane.
        final TableScrollPane component = (TableScrollPane) table.createComponent();
        if (component == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return component;
    }

    @Override
    protected final int countFor(final SnapshotObject snapshotObject) {
        // The table is cleared on the event thread before collecting, so rows from an earlier run
        // are not shown while collectChunks works.
        SwingUtils.runOnEdt(() -> table.setItems(ObjectRange.EMPTY, false));
        final ChunkProvider chunks = collectChunks(snapshotObject);
        // The update is queued so the table is filled on the event thread, and the total below is
        // summed without waiting for it.
        EventQueue.invokeLater(() -> table.setItems(chunks.getChunks(), isIncremental()));
        int total = 0;
        // Example: chunks of sizes 3 and 5 give a count of 8.
        for (final ChunkEntry chunkEntry : chunks.getChunks()) {
            total += chunkEntry.getSize();
        }
        return total;
    }

    /**
     * Passed to ChunkTable.setItems. If it returns true, ChunkTableEditor expands every tree node,
     * while ChunkTableView fails.
     */
    protected boolean isIncremental() {
        return false;
    }

    protected abstract ChunkTable createResultTable();

    protected abstract ChunkProvider collectChunks(final SnapshotObject p0);

    @Override
    protected ContentScrollPane createProgressListener() {
        final ContentScrollPane result = this.getResult();
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
}

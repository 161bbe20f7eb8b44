/*
 * Inspection panel for resources pending finalization that were never closed. collectChunks runs
 * UnclosedResourceFinder over the candidates. The view pairs a results table with tabs showing
 * incoming references and allocations. It offers no options.
 */
package com.alvero.inspections;

import java.util.Arrays;

import javax.swing.JComponent;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.OptionControl;
import com.alvero.views.AbstractView;
import com.alvero.views.AllocationsView;
import com.alvero.views.IncomingReferencesView;
import com.alvero.views.TabbedContentPanel;

public final class UnclosedResourcesInspection extends AbstractChunkInspection {
    private final static String NAME = "Not closed resources pending finalization";
    private final static String INSPECTION_NAME = NAME + " inspection";

    public UnclosedResourcesInspection(final HeapSnapshot heap, final SnapshotObject candidates, final InspectionsPanel parent) {
        super(NAME, heap, candidates, "not-closed-resources", parent);
    }

    protected ChunkTableEditor createResults() {
        return new UnclosedResourcesResults(this, getSnapshot());
    }

    @Override
    protected ChunkProvider collectChunks(final SnapshotObject candidates) {
        return new UnclosedResourceFinder(candidates);
    }

    @Override
    protected JComponent createView() {
        // createView stores its table in the inherited table field before building the tabs,
        // whereas createResultTable makes a separate instance each time it is called.
        table = createResults();
        return new TabbedContentPanel<>(table, Arrays.<AbstractView> asList(new IncomingReferencesView(getSnapshot()), new AllocationsView(getSnapshot()))).getComponent();
    }

    @Override
    protected String getDescription() {
        return "Find file streams, random access files, sockets, NIO channels pending finalization that have not been closed after use. Problem: resource leak.\n"
                + "Solution: close resources explicitly via 'try/finally' or use the try-with-resources statement introduced in Java 7.";
    }

    @Override
    protected OptionControl[] createOptions() {
        return new OptionControl[0];
    }

    @Override
    protected ChunkTable createResultTable() {
        return createResults();
    }
}

/*
 * Inspection panel for serializable classes that extend a non-serializable class. collectChunks
 * runs NonSerializableSuperFinder over the candidates. The view pairs a one-column results table
 * with a tab showing the selected class's superclass hierarchy. The java.lang.Object class id is
 * looked up once at construction so that SerializabilityRenderer can leave that class untagged. No
 * options are offered.
 */
package com.alvero.inspections;

import java.util.Collections;

import javax.swing.JComponent;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.OptionControl;
import com.alvero.views.TabbedContentPanel;

public final class NonSerializableSuperInspection extends AbstractChunkInspection {
    private final static String NAME = "Serializable classes extending non-serializable";
    private final static String INSPECTION_NAME = NAME + " inspection";
    final int objectClassIndex;

    public NonSerializableSuperInspection(final HeapSnapshot heap, final SnapshotObject candidates, final InspectionsPanel parent) {
        super(NAME, heap, candidates, "non-serializable-super", parent);

        objectClassIndex = heap.findClassId("java.lang.Object");
    }

    protected ChunkTableEditor createResults() {
        return new NonSerializableSuperResults(getSnapshot());
    }

    @Override
    protected ChunkProvider collectChunks(final SnapshotObject candidates) {
        return new NonSerializableSuperFinder(candidates);
    }

    @Override
    protected JComponent createView() {
        // createView stores its table in the inherited table field before building the tabs,
        // whereas createResultTable builds a separate table each time it is called.
        table = createResults();
        return new TabbedContentPanel(table, Collections.singletonList(new SuperClassHierarchyView(this))).getComponent();
    }

    @Override
    protected String getEmptyMessage() {
        // The finder returns no chunks for plain HPROF snapshots, so this case gets its own
        // explanation instead of the generic empty message.
        if (project.isVanillaHprof()) {
            return "This inspection is not available for HPROF snapshots. Find detail in the Help.";
        }
        return super.getEmptyMessage();
    }

    @Override
    protected String getDescription() {
        return "Find serializable classes with non-serializable super class.\n" +
                "Problem: fields declared in non-serializable super class are not serialized automatically.";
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

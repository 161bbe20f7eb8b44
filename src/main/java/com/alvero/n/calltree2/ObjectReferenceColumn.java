/*
 * Renders and opens cells of columns whose values are object ids in a heap snapshot. accept shows
 * a sampled row's id as #id and summarises the child ids of a parent row. Ids that the snapshot's
 * pendingRoots maps to a nonzero entry appear as live links, the others as collected. Without a
 * snapshot it only counts distinct ids and sets a tooltip explaining why no details exist.
 * acceptValue collects the objects through ColumnSource.collectObjects and opens them in a new tab
 * after saving undo state.
 */
package com.alvero.n.calltree2;

import com.alvero.util.collections.IntSet;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.binding.FocusContextFactory;
import com.alvero.n.binding.ViewContext;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ReferenceColumn;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.TreeTable;
import com.alvero.ui.HeapObjectsPanel;
import com.alvero.ui.StyledColor;
import com.alvero.ui.TabbedPane;
import com.alvero.ui.UndoManager;
import com.alvero.util.Asserts;
import com.alvero.util.Result;

class ObjectReferenceColumn extends AbstractDelegatingHandler {
    final EventTable table;
    final EventColumn column;
    final ReferenceColumn referenceColumn;
    final ColumnSource valueSource;

    public ObjectReferenceColumn(ColumnSource source, EventTable table, EventColumn column, ReferenceColumn referenceColumn) {
        this.valueSource = source;
        this.table = table;
        this.column = column;
        this.referenceColumn = referenceColumn;
    }

    @Override
    public final void accept(CellRenderState state, Object treeNode) {
        if (state == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (treeNode == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        SnapshotDatabase store = table.store;
        HeapSnapshot snapshot = store.getHeapSnapshot();
        // The tooltip wording depends on whether the store has a controller, and it is set only
        // for the focused cell.
        if (snapshot == null && state.focused) {
            state.payload = store.getController() != null
                    ? "To see the object detail, you need to capture a memory snapshot"
                    : "The object details are available in memory snapshots only";
        }
        // Sampled rows take their one id through the subclass getValue, while parent rows read
        // each child's id directly from the column.
        if (treeNode instanceof SampledNode) {
            int id = (int) valueSource.getValue(treeNode, column);
            // id 0 stands for a null reference
            if (id == 0) {
                getValue("null", StyledColor.MUTED);

            } else {
                String text = "#" + id;
                // Without a snapshot liveness cannot be checked, so the id is plain text rather
                // than a link.
                if (snapshot == null) {
                    getValue(text);
                } else if (snapshot.pendingRoots.get(id) != 0) {
                    getValue(text, StyledColor.LINK);
                    if (state.focused) {
                        remove("Open the object");
                    }
                } else {
                    getValue(text);
                    getValue(" (collected)", StyledColor.MUTED);
                }
            }

        } else if (treeNode instanceof ParentNode) {
            ParentNode node = (ParentNode) treeNode;
            IntSet children = node.getChildren();
            // Counts distinct nonzero ids among the children: children with ids 5, 5, 0 and 7 give
            // "2 objects".
            if (snapshot == null) {
                IntSet ids = new IntSet();
                children.forEach(childNode -> {
                    int id = (int) column.getValue(childNode);
                    if (id != 0) {
                        ids.add(id);
                    }
                    return true;
                });
                int count = ids.size();
                getValue(count + (count == 1 ? " object" : " objects"));

            } else {
                // Result serves as a mutable flag because the lambda cannot assign a local
                // variable.
                Result hasNull = new Result();
                IntSet collectedIds = new IntSet();
                IntSet liveIds = new IntSet();
                children.forEach(childNode -> {
                    int id = (int) column.getValue(childNode);
                    if (id == 0) {
                        hasNull.set(true);
                    } else if (snapshot.pendingRoots.get(id) != 0) {
                        liveIds.add(id);
                    } else {
                        collectedIds.add(id);
                    }
                    return true;
                });
                int liveCount = liveIds.size();
                int collectedCount = collectedIds.size();
                // No live or collected id means every child held id 0; a parent must then have at
                // least one such child, which Asserts.fail guards.
                if (liveCount + collectedCount == 0) {
                    if (!hasNull.get()) {
                        Asserts.fail();
                    }
                    getValue("null", StyledColor.MUTED);
                } else {
                    // Example: child ids 3 (live), 3, 8 (collected) and 0 render as "1 live, 1
                    // collected"; the null child is not mentioned once any id is present.
                    if (liveCount != 0) {
                        getValue(liveCount + " live", StyledColor.LINK);
                        if (state.focused) {
                            remove(liveCount == 1 ? "Open the object" : "Open the objects");
                        }
                    }
                    if (collectedCount != 0) {
                        if (liveCount != 0) {
                            getValue(", ");
                        }
                        getValue(collectedCount + " collected");
                    }
                }
            }
        }
    }

    @Override
    public void acceptValue(TreeTable treeTable, Object value) {
        if (treeTable == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (value == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // For a sampled row the set holds one object, for a parent one entry per child; an empty
        // set is treated as an invariant failure.
        SnapshotObject objectSet = valueSource.collectObjects(table, referenceColumn, value);
        if (objectSet.isEmpty()) {
            Asserts.fail();
        }
        ViewContext context = FocusContextFactory.getInstance().createContext(treeTable);
        TabbedPane pane = context.getRequiredTabbedPane();
        SnapshotDatabase store = table.store;
        UndoManager.saveState(context);
        // When clearPadding returns 1, the tab gets the singular title.
        pane.addTab(objectSet.clearPadding() == 1 ? "Event Object" : "Event Objects", new HeapObjectsPanel(store, objectSet, "Object(s) corresponding to events"));
    }
}

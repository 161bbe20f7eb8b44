/*
 * Builds a tab with a tree table over a heap object set, and gives it auto-expansion, a context
 * provider and a popup menu. The constructor checks its arguments and flattens the object set into
 * the objectIds array. It then builds a ClassHierarchyTree model from this view and wraps the tree
 * in a scroll pane, which becomes the tab's component. buildDominators runs last because it needs
 * the finished tree and its data model: it walks the model once and opens and selects the node
 * that walk reports.
 */
package com.alvero.explorer.outgoing;

import com.alvero.actions.ExpandMode;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TableListener;
import com.alvero.ui.TreeAutoExpander;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.export.ExportName;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.views.TabContentSource;
import com.alvero.util.ObjectRef;

import javax.swing.JComponent;

public final class DominatorTreeView implements TabContentSource {
    private final JComponent component;
    final TreeTable<ObjectNode> tree;
    final HeapSnapshot heap;
    final int objectId;
    final int[] objectIds;
    final SnapshotObject objectSet;
    final TableListener options;

    public DominatorTreeView(
        HeapSnapshot heap,
        int objectId,
        SnapshotObject objectSet,
        ExportName exportName,
        TableListener options,
        String title
    )
    {
        if (heap == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (objectSet == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (exportName == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        this.heap = heap;
        this.objectId = objectId;
        this.objectSet = objectSet;
        this.options = options;

        // The flat id array is filled before the model and context provider are created, because
        // each of them is handed this partly built view.
        objectIds = heap.expandSet(objectSet).toArray();
        ClassHierarchyTree model = new ClassHierarchyTree(this, null);
        tree = new TreeTable<>(model, "dominators", title, exportName);
        TableScrollPane scroll = new TableScrollPane(tree);
        TreeAutoExpander.install(tree);
        ContextRegistry.addContext(tree, new HierarchyInfoProvider(this, null));
        PopupMenus.setPopupMenu(tree, ActionGroups.memPopupGroup(ExpandMode.EXPAND_SELECTED));
        component = scroll;
        // Runs after component is assigned, so the tab is complete even when the walk finds
        // nothing to open.
        buildDominators();
    }

    @Override
    public final JComponent createComponent() {
        JComponent component = this.component;
        if (component == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return component;
    }

    @Override
    public final TreeTable getContext() {
        TreeTable tree1 = tree;
        if (tree1 == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return tree1;
    }

    private void buildDominators() {
        ObjectRef ref = new ObjectRef<>();
        // NodeFilter hands back its chosen node through ref. If the walk chooses none, the value
        // stays null and the tree is left collapsed with no selection.
        new NodeFilter(this, tree.getDataModel(), ref).walk();
        ObjectNode node = (ObjectNode) ref.getValue();
        if (node == null) {
            return;
        }
        // The node is expanded, then selected, and only then scrolled into view, so the lead row
        // that is made visible is the node just selected.
        tree.expandValue(node);
        tree.selectValue(node);
        SwingUtils.ensureLeadRowVisible(tree);
    }

}

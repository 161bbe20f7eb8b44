/*
 * Swing panel that shows a snapshot's call tree in a scroll pane, with an optional
 * difference-filter panel above it. The constructor builds a CallTreeModel and a CallTreeTable2
 * over it, then registers the context provider, help hint, auto expander and a popup menu with an
 * undo entry for filtered expansion. The model's root NodeIndex is stored on the table under
 * NodeIndex.LOCK and is carried over when setThreadFilters replaces the model. A refresh listener
 * is registered with FilterManager only while the panel is in a displayed hierarchy.
 * selectFirstMatch and expandSelected act on the selection using the snapshot's frame parent
 * links.
 */
package com.alvero.calltree;

import com.alvero.util.collections.IntCounterMap;
import com.alvero.actions.ClientPropertyAction;
import com.alvero.actions.ExpandAction;
import com.alvero.actions.ExpandMode;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.database.InvocationCountColumn;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.CostType;
import com.alvero.ui.DifferenceOptionsPanel;
import com.alvero.ui.FilterListener;
import com.alvero.ui.FilterManager;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TreeAutoExpander;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionUtils;
import com.alvero.n.actions.SeparatorAction;
import com.alvero.n.allocations.AllocationGroupNode;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.binding.ViewContext;
import com.alvero.export.ExportName;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.views.TabContentSource;
import com.alvero.util.Asserts;
import com.alvero.util.EdtCheck;
import com.alvero.util.ObjectRef;
import com.alvero.util.PortHolder;


import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class CallTreeView2 extends JPanel implements TabContentSource<RowData> {
    public static final HelpHint CALL_TREE = new HelpHint(HelpTopics.cpuStat, "Call tree");
    public static final HelpHint CREATED_OBJECTS_TREE =
        new HelpHint(HelpTopics.objectsViewAlloc, "Call tree: methods where objects were created");
    public static final HelpHint COLLECTED_OBJECTS_TREE =
        new HelpHint(HelpTopics.garbageCollection, "Call tree: methods where collected objects were created");
    /**
     * Read once from configuration when the class loads; defaults to false.
     */
    static final boolean HIDE_THREAD_BAR = ConfigProperties.getBoolean("yjp.hide.thread.bar", false);
    final SnapshotDatabase snapshot;
    final TreeTable<RowData> table;
    final CostType selection;
    /**
     * Not final: setThreadFilters swaps in a new model, and UndoExpandAction reads this field on
     * each call, so it follows the swap.
     */
    CallTreeModel model;
    /**
     * Kept as a field so removeNotify removes the very instance addNotify added, because each
     * evaluation of a method reference creates a new object.
     */
    private final FilterListener refreshTask;
    final boolean hideInvisible;
    /**
     * When non-null, the snapshot must track allocations, and the table's context provider becomes
     * an AllocationGroupNode.
     */
    final SnapshotObject classifier;
    final boolean showFilterBar;

    public CallTreeView2(
        SnapshotDatabase snapshot,
        boolean hideInvisible,
        ProfileMetric[] baseThreads,
        SnapshotObject classifier,
        String key,
        ExportName exportName,
        ActionGroup<ViewContext> actions,
        HelpHint helpHint,
        String placeholderText,
        boolean showFilterBar,
        CostType selection
    ) {
        super(new BorderLayout());
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (baseThreads == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (key == null) {
            throw new IllegalArgumentException("Parameter 5 must not be null");
        }
        if (exportName == null) {
            throw new IllegalArgumentException("Parameter 6 must not be null");
        }
        if (placeholderText == null) {
            throw new IllegalArgumentException("Parameter 9 must not be null");
        }
        if (selection == null) {
            throw new IllegalArgumentException("Parameter 11 must not be null");
        }
        this.selection = selection;
        EdtCheck.check();
        Asserts.arrayFilled(baseThreads);
        this.snapshot = snapshot;
        this.showFilterBar = showFilterBar;
        this.hideInvisible = hideInvisible;
        this.classifier = classifier;
        // A classifier requires a snapshot whose heap has allocation data. Otherwise construction
        // fails here.
        if (classifier != null && !snapshot.requireLoaderInfo().isAllocationTracked()) {
            Asserts.fail();
        }
        this.model = new CallTreeModel(this, baseThreads);
        this.table = new CallTreeTable2(this, model, key, placeholderText, exportName);
        // The same NodeIndex object is re-registered under this key by setThreadFilters after the
        // model changes.
        table.putClientProperty(NodeIndex.LOCK, model.rootNode.nodeIndex);
        if (showFilterBar) {
            DifferenceOptionsPanel differenceOptionsPanel = new DifferenceOptionsPanel();
            differenceOptionsPanel.addListener(event -> {
                // A row passes only if at least one of the model's measures is non-zero for it and
                // the panel accepts its first value.
                table.applyFilter(row -> {
                    if (!AcceptFilter.hasNonZero(row, model.measures)) {
                        return false;
                    }
                    return differenceOptionsPanel.accepts(row.values[0]);
                });
            });
            differenceOptionsPanel.setBorder(new EmptyBorder(5, 10, 5, 10));
            add(differenceOptionsPanel, BorderLayout.NORTH);
        }
        add(new TableScrollPane(table), BorderLayout.CENTER);
        CallTreeValueProvider callback;
        // The context provider depends on the classifier: an allocation-group provider with one, a
        // plain value provider without.
        if (this.classifier != null) {
            callback = new AllocationGroupNode(table, snapshot, classifier);
        } else {
            callback = new CallTreeValueProvider(table);
        }
        ContextRegistry.addContext(table, callback);
        ContextRegistry.addHint(table, helpHint);
        TreeAutoExpander.install(table);
        ActionGroup filter = ExpandAction.buildExpandMenu(actions, ExpandMode.EXPAND_SELECTED);
        ClientPropertyAction undoAction = ActionUtils.createAction(ClientPropertyAction.class);
        undoAction.setName("Undo \"Expand Filtered Calls\"");
        // Both the undo entry and the separator are inserted at index 2 of the expand menu.
        filter.addAction(undoAction, 2);
        filter.addAction(new SeparatorAction(null), 2);
        // The undo entry is backed by this handler, which checks for and undoes pending expansions
        // in the root NodeIndex.
        table.putClientProperty(ClientPropertyAction.OWNER_KEY, new UndoExpandAction(this));
        PopupMenus.setPopupMenu(table, filter);
        refreshTask = table::refreshTree;
        // Sets the invocation count column's visibility once the table exists.
        refreshHighlights();
    }

    /**
     * Returns false and changes nothing when there is no single selected row, the row does not
     * hold a CallFrame, or CallTreeFilter says the frame cannot be expanded. Otherwise it expands
     * and returns true.
     */
    private boolean expandSelected() {
        RowData data = table.getSingleSelected();
        if (data == null) {
            return false;
        }
        Object value = data.data;
        if (!(value instanceof CallFrame)) {
            return false;
        }
        int i = ((CallFrame) value).getIndex();
        ProfileMetric[] measures = model.measures;
        ProfileThread thread = data.source;
        NodeIndex nodeIndex = model.rootNode.nodeIndex;
        if (CallTreeFilter.canExpandFiltered(snapshot, thread, i, measures, nodeIndex)) {
            CallTreeFilter.expandFiltered(snapshot, table, thread, i, measures, nodeIndex);
            return true;
        } else {
            return false;
        }
    }

    protected boolean isCollapsible() {
        return false;
    }

    private void refreshHighlights() {
        updateThreadBar(model.measures, table, snapshot);
    }

    /**
     * Finds the first InvocationCountColumn among the measures. The table column is one past its
     * array position, so columns[1] maps to table column 2. The column's resizable flag doubles as
     * the stored visibility state, and visibility is toggled only when the telemetry flag differs
     * from that state.
     */
    public static void updateThreadBar(
        ProfileMetric[] columns,
        TreeTable tree,
        SnapshotDatabase snapshot
    ) {
        int index = -1;
        for (int i = 0; i < columns.length; i += 1) {
            if (columns[i] instanceof InvocationCountColumn) {
                index = i + 1;
                break;
            }
        }
        // No invocation count measure means there is no column to show or hide.
        if (index == -1) {
            return;
        }
        boolean enabled = snapshot.telemetryEnabled;
        boolean previous = tree.getDataModel().getColumn(index).resizable;
        tree.getDataModel().getColumn(index).resizable = enabled;
        if (previous != enabled) {
            tree.setColumnVisible(index, enabled);
        }
    }

    /**
     * Rebuilds rows from the current model before refreshing, so the table reads fresh data.
     */
    public void reset() {
        model.buildRows();
        table.refreshTree();
        refreshHighlights();
    }

    public boolean isEmpty() {
        return table.getRowCount() == 0;
    }

    public void setThreadFilters(ProfileMetric[] columns) {
        if (columns == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The old NodeIndex is saved before the model is replaced and put onto the new root, so
        // recorded expansions and the undo state survive the filter change.
        NodeIndex index = model.rootNode.nodeIndex;
        model = new CallTreeModel(this, columns);
        model.buildRows();
        model.rootNode.nodeIndex = index;
        table.putClientProperty(NodeIndex.LOCK, model.rootNode.nodeIndex);
        table.setDataModel(model);
        refreshHighlights();
        // Expansion happens after the new model is installed on the table, so it applies to the
        // new rows.
        table.expandTwoLevels();
    }

    @Override
    public JComponent createComponent() {
        if (this == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return this;
    }

    @Override
    public TreeTable<RowData> getContext() {
        TreeTable<RowData> context = this.table;
        if (context == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return context;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The listener is active only while the panel is in a displayed hierarchy.
        FilterManager.getInstance().addListener(refreshTask);
    }

    @Override
    public void removeNotify() {
        FilterManager.getInstance().removeListener(refreshTask);
        // Besides unregistering, the snapshot's filter state in FilterManager is invalidated when
        // the panel leaves the hierarchy.
        FilterManager.getInstance().invalidate(snapshot);
        super.removeNotify();
    }

    public void selectFirstMatch(int selectedNode) {
        // The node and its ancestors get decreasing negative depths; the closest visible row wins.
        IntCounterMap map = new IntCounterMap();
        // Walks parent links until getFrameParent gives a negative index. For node 7 with parent 3
        // and root 0, the map becomes 7 to -1, 3 to -2 and 0 to -3.
        int j = 0;
        int i = selectedNode;
        while (i >= 0) {
            j -= 1;
            map.put(i, j);
            i = snapshot.getFrameParent(i);
        }
        ObjectRef result = new ObjectRef();
        // Starts below any depth, so the first matching row the finder meets is taken.
        PortHolder bestDepth = new PortHolder(Integer.MIN_VALUE);
        new SelectionFinder(
            this,
            table.getDataModel(),
            map,
            bestDepth,
            result,
            selectedNode
        ).walk();
        RowData obj = (RowData) result.getValue();
        // No row for the node or any ancestor is in the tree, so the selection is left as it is.
        if (obj == null) {
            return;
        }
        table.selectValue(obj);
        SwingUtils.ensureLeadRowVisible(table);
    }

    /**
     * Static accessor that lets CallTreeTable2 reach the private expandSelected.
     */
    static boolean expandSelectedOf(CallTreeView2 view) {
        return view.expandSelected();
    }
}

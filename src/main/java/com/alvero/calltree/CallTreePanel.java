/*
 * Shows a tree table of top method nodes inside a Swing panel. The constructor must run on the
 * event dispatch thread. It builds a TopSelectionModel from the given columns and wraps it in a
 * scrolling TreeTable with auto-expansion. It also registers context data, a help hint and a popup
 * menu for the table. While the panel is displayed, a filter listener refreshes the tree on
 * FilterManager changes; addNotify subscribes it and removeNotify unsubscribes it.
 */
package com.alvero.calltree;

import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.CostType;
import com.alvero.ui.FilterListener;
import com.alvero.ui.FilterManager;
import com.alvero.ui.HelpHint;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.TreeAutoExpander;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.export.ExportName;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.views.TabContentSource;
import com.alvero.util.Asserts;
import com.alvero.util.EdtCheck;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class CallTreePanel extends JPanel implements TabContentSource {
    /**
     * Kept in a field so that removeNotify passes the same instance that addNotify registered.
     */
    private final FilterListener refreshListener;
    private final TreeTable<RowNode> table;
    final TopSelectionModel model;

    public CallTreePanel(SnapshotDatabase dataSource, CostType cost,
                         ProfileMetric[] columns, SnapshotObject node, String title,
                         ExportName exportName, ActionGroup actions, HelpHint hint, String emptyText) {
        super(new BorderLayout());
        if (dataSource == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (columns == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        } else if (title == null) {
            throw new IllegalArgumentException("Parameter 5 must not be null");
        } else if (exportName == null) {
            throw new IllegalArgumentException("Parameter 6 must not be null");
        } else if (hint == null) {
            throw new IllegalArgumentException("Parameter 8 must not be null");
        } else if (emptyText == null) {
            throw new IllegalArgumentException("Parameter 9 must not be null");
        } else {
            EdtCheck.check();
            // At least one column is required, since TopSelectionModel ranks its nodes by the
            // first count.
            Asserts.arrayFilled(columns);
            if (columns.length <= 0) {
                Asserts.fail();
            }

            this.model = new TopSelectionModel(dataSource, cost, columns);

            this.table = new TreeTable<>(this.model, title, emptyText, exportName);
            this.table.setShowRootHandles(false);
            this.add(new TableScrollPane(this.table), "Center");
            TreeAutoExpander.install(this.table);
            this.refreshListener = this.table::refreshTree;
            // Selection actions reach the selected rows through PanelDataSource, which builds path
            // filters from this panel's model.
            ContextRegistry.addContext(this.table, new PanelDataSource(this, this.table, node));
            ContextRegistry.addHint(this.table, hint);
            PopupMenus.setPopupMenu(this.table, actions);
            // Runs after the table exists, because it updates the table's thread bar from the
            // model's columns and graph.
            this.populate();
        }
    }

    @Override
    public JComponent createComponent() {
        return this;
    }

    @Override
    public TreeTable getContext() {
        TreeTable table = this.table;
        if (table == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return table;
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        FilterManager.getInstance().addListener(this.refreshListener);
    }

    @Override
    public void removeNotify() {
        // Unsubscribes before the component is released, so no further refresh reaches a panel
        // that is no longer shown.
        FilterManager.getInstance().removeListener(this.refreshListener);
        super.removeNotify();
    }

    private void populate() {
        CallTreeView2.updateThreadBar(this.model.columns3, this.table, this.model.graph);
    }
}

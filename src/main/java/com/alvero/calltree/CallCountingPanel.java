/*
 * Builds a tab that lists methods in a flat tree table over a snapshot. The constructor checks its
 * arguments first and the calling thread second. It then wraps a MethodTreeModel in a TreeTable,
 * places the table in a scroll pane, and attaches auto-expansion, a popup menu built from the
 * filter actions and a context value provider. After that, refresh reloads the rows,
 * createComponent hands out the panel itself and getContext hands out the table.
 */
package com.alvero.calltree;

import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.TreeAutoExpander;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.export.ExportName;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.views.TabContentSource;
import com.alvero.util.EdtCheck;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Tab panel with a flat table of methods and their invocation counts. It must be built on the
 * event dispatch thread.
 */
public final class CallCountingPanel extends JPanel implements TabContentSource {
    /**
     * The table is created once in the constructor. The same object is registered with
     * ContextRegistry and returned by getContext.
     */
    private final TreeTable<MethodProbe> table;

    public CallCountingPanel(
        SnapshotDatabase snapshot,
        String key,
        ExportName exportName,
        ActionGroup filter,
        String placeholderText
    ) {
        super(new GridBagLayout());
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Parameter 2, key, is not checked and goes straight to the table.
        if (exportName == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (filter == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        if (placeholderText == null) {
            throw new IllegalArgumentException("Parameter 5 must not be null");
        }
        // Runs after the argument checks, so a null argument is reported before the thread check.
        EdtCheck.check();
        // The model reads its methods from the snapshot. key, placeholderText and exportName go
        // unchanged to the table.
        MethodTreeModel model = new MethodTreeModel(snapshot);
        table = new TreeTable<MethodProbe>(model, key, placeholderText, exportName);
        // The top-level rows are the methods themselves, so no root handles are drawn.
        table.setShowRootHandles(false);
        // The scroll pane fills the single grid cell and takes all extra space in both directions.
        add(new TableScrollPane(table), new LayoutConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
        // Auto-expansion, the popup and the context must all be attached to this same table
        // instance.
        TreeAutoExpander.install(table);
        // The popup menu holds the actions of the filter group passed to the constructor.
        PopupMenus.setPopupMenu(table, filter);
        // Registers a value provider for this table with the context registry.
        ContextRegistry.addContext(table, new CallTreeValueProvider(table));
    }

    public void refresh() {
        // Reloads the rows from the model. Call it when the snapshot data has changed.
        table.refreshTree();
    }

    @Override
    public JComponent createComponent() {
        if (this == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return this;
    }

    @Override
    public TreeTable getContext() {
        // This is the table built in the constructor, the same instance whose value provider was
        // registered there.
        TreeTable context = table;
        if (context == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return context;
    }
}

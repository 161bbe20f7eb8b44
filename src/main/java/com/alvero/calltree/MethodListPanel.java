/*
 * Shows a method list in a tree table backed by MethodListModel, with an optional difference
 * options bar that refilters the rows. The constructor must run on the event dispatch thread; it
 * builds the filter, model and table, lays out an optional header, the bar and the scroll pane,
 * and registers the selection action, help hint and popup menu. Subclasses may override
 * createHeaderComponent and createRootFilter, both called from this constructor before any
 * subclass field is initialized. While the panel is in a displayed hierarchy, FilterManager
 * changes refresh the tree.
 */
package com.alvero.calltree;

import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.Anchor;
import com.alvero.ui.CostType;
import com.alvero.ui.DifferenceOptionsPanel;
import com.alvero.ui.Fill;
import com.alvero.ui.FilterListener;
import com.alvero.ui.FilterManager;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.LayoutConstraints;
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
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class MethodListPanel extends JPanel implements TabContentSource {
    public static final HelpHint TITLE = new HelpHint(HelpTopics.cpuStat, "Method list");
    public static final HelpHint CREATED_OBJECTS_TITLE = new HelpHint(HelpTopics.objectsViewAlloc, "Method list: methods where objects were created");
    public static final HelpHint COLLECTED_OBJECTS_TITLE = new HelpHint(HelpTopics.garbageCollection, "Method list: methods where collected objects were created");
    /**
     * The same listener object is added in addNotify and removed in removeNotify, so it must be
     * kept in a field.
     */
    private final FilterListener refreshListener;

    final MethodListModel model;
    private final SnapshotDatabase tree;
    private final TreeTable<RowNode> table;
    /**
     * Null when hasFilter is false; MethodListFilter then decides on the delegate alone.
     */
    final DifferenceOptionsPanel filterCheckBox;

    private final MethodListFilter filter;

    @SuppressWarnings("UnusedDeclaration")
    public MethodListPanel(
            @NotNull SnapshotDatabase tree,
            CostType costType,
            @NotNull ProfileMetric[] metrics,
            @Nullable SnapshotObject obj,
            @Nullable String description,
            @NotNull ExportName export,
            @NotNull ActionGroup actions,
            @NotNull HelpHint help,
            @NotNull String id,
            boolean hasFilter) {
        // Passes a null call tree filter; id is handed on as the other constructor's empty
        // argument.
        this(tree, costType, metrics, null, obj, description, export, actions, help, id, hasFilter);
    }

    @SuppressWarnings("unchecked")
    public MethodListPanel(
            @NotNull SnapshotDatabase tree,
            CostType costType,
            @NotNull ProfileMetric[] metrics,
            CallTreeFilter treeFilter,
            @Nullable SnapshotObject obj,
            @Nullable String description,
            @NotNull ExportName export,
            @NotNull ActionGroup actions,
            @NotNull HelpHint help,
            @NotNull String empty,
            boolean hasFilter) {
        super(new GridBagLayout());
        if (tree == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        if (metrics == null) throw new IllegalArgumentException("Parameter 3 must not be null");

        if (export == null) throw new IllegalArgumentException("Parameter 7 must not be null");

        if (actions == null) throw new IllegalArgumentException("Parameter 8 must not be null");

        if (help == null) throw new IllegalArgumentException("Parameter 9 must not be null");

        if (empty == null) throw new IllegalArgumentException("Parameter 10 must not be null");

        EdtCheck.check();
        Asserts.arrayFilled(metrics);
        if (metrics.length <= 0) Asserts.fail();

        this.tree = tree;
        // filterCheckBox is still null when the filter and model are created, which
        // MethodListFilter.acceptNode tolerates.
        filter = new MethodListFilter(this, new AcceptFilter(metrics));
        model = new MethodListModel(tree, costType, metrics, treeFilter,
                                   createRootFilter(), hasFilter, filter);
        table = new TreeTable<>(model, description, empty, export);
        table.setShowRootHandles(false);

        JComponent headerComponent = createHeaderComponent();
        if (headerComponent != null)
            add(headerComponent, new LayoutConstraints(0, 0, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL));

        if (hasFilter) {
            filterCheckBox = new DifferenceOptionsPanel();
            // Each change in the bar reapplies the filter and selects the first row when no row is
            // selected or the selection lies past the filtered rows.
            filterCheckBox.addListener(event -> applyFilterAndSelect());
            add(filterCheckBox, new LayoutConstraints(1, 0, 2, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL,
                                                      new Insets(5, 10, 5, 10)));
        } else {
            filterCheckBox = null;
        }

        add(new TableScrollPane(table), new LayoutConstraints(0, 1, 3, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
        TreeAutoExpander.install(table);
        // Captured once, since each evaluation of a method reference may yield a new object that
        // removeListener would not match.
        refreshListener = table::refreshTree;
        ContextRegistry.addContext(this, new MethodListSelectionAction(this, table, obj));
        ContextRegistry.addHint(this, help);
        PopupMenus.setPopupMenu(table, actions);
        // Runs last, once the table exists, to bring the thread bar in line with the model's
        // columns.
        restoreState();
    }

    protected JComponent createHeaderComponent() {
        return null;
    }

    protected EventRef createRootFilter() {
        return null;
    }

    private void applyFilterAndSelect() {
        table.applyFilter(filter);
        int selected = table.getSelectedRow();
        if (selected == -1 || selected >= table.getRowCount()) {
            table.selectRow(0);
        }
    }

    public void refresh() {
        table.refreshTree();
        // The thread bar is updated again after the rows are rebuilt.
        restoreState();
    }

    private void restoreState() {
        CallTreeView2.updateThreadBar(model.columns3, table, tree);
    }

    @NotNull
    @Override
    public JComponent createComponent() {
        return this;
    }

    @NotNull
    @Override
    public TreeTable getContext() {
        // table is only null if this is called from code that runs during construction, before it
        // is assigned.
        TreeTable current = table;
        if (current != null) {
            return current;
        } else {
            throw new IllegalStateException("Method must not return null");
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        FilterManager.getInstance().addListener(refreshListener);
    }

    @Override
    public void removeNotify() {
        // Removed before super.removeNotify, the reverse of the order used in addNotify.
        FilterManager.getInstance().removeListener(refreshListener);
        super.removeNotify();
    }


}

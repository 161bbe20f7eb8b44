/*
 * Hosts a merged call tree for the given methods in a scroll pane. The constructor checks the
 * required arguments and the thread, then builds a MergedTreeModel and a MergedTreeTable. It
 * installs auto-expansion, a selection context, a help hint and a popup that adds expand items to
 * the given actions. A filter listener that refreshes the table is held in a field, registered
 * with FilterManager while the panel is in a component hierarchy and removed when it leaves.
 */
package com.alvero.calltree;

import com.alvero.actions.ExpandAction;
import com.alvero.actions.ExpandMode;
import com.alvero.report.UsageStatistics;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.FilterListener;
import com.alvero.ui.FilterManager;
import com.alvero.ui.HelpHint;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.TreeAutoExpander;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.binding.ViewContext;
import com.alvero.export.ExportName;
import com.alvero.treetable.TableScrollPane;
import com.alvero.util.Asserts;
import com.alvero.util.EdtCheck;
import org.jetbrains.annotations.NotNull;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Shows a merged call tree for the given methods, with expand and selection actions.
 */
public final class MergedTreePanel extends JPanel {
    /**
     * The only reference to the refresh callback. It must be the same object in both addNotify and
     * removeNotify.
     */
    private final FilterListener refreshListener;

    public MergedTreePanel(@NotNull SnapshotDatabase tree,
                          @NotNull MethodProbe[] methods,
                          @NotNull ProfileMetric[] metrics,
                          String description,
                          @NotNull ExportName export,
                          ActionGroup<ViewContext> actions,
                          @NotNull HelpHint help,
                          SnapshotObject obj,
                          EventRef snapshot) {
        super(new BorderLayout());
        if (tree == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        if (methods == null) throw new IllegalArgumentException("Parameter 2 must not be null");

        if (metrics == null) throw new IllegalArgumentException("Parameter 3 must not be null");

        if (export == null) throw new IllegalArgumentException("Parameter 5 must not be null");

        // description, actions, obj and snapshot are not checked here.
        if (help == null) throw new IllegalArgumentException("Parameter 7 must not be null");

        // Tags the usage statistics with this panel's own class.
        UsageStatistics.tagByOwnClass(this);
        // The thread check runs only after the arguments have passed their checks.
        EdtCheck.check();
        Asserts.arrayFilled(methods);
        Asserts.arrayFilled(metrics);

        // snapshot becomes the model's path filter; null keeps all frames of each method.
        MergedTreeModel callTreeModel2 = new MergedTreeModel(tree, methods, metrics, snapshot);
        // description becomes the table's title, and the text shown for an empty table is blank.
        MergedTreeTable mainTableTree = new MergedTreeTable(this, callTreeModel2, description, "", export);
        add(new TableScrollPane(mainTableTree), "Center");
        TreeAutoExpander.install(mainTableTree);
        // Kept in a field so removeNotify passes the same object that addNotify registered. A
        // second method reference would be a different object.
        refreshListener = mainTableTree::refreshTree;
        // The selection action gets the panel, the table, obj and the model, so it can work from
        // the model's rows.
        ContextRegistry.addContext(mainTableTree, new MergedSelectionAction(this, mainTableTree, obj, callTreeModel2));
        ContextRegistry.addHint(mainTableTree, help);
        // The popup is the given actions plus expand items that work on the selected rows.
        PopupMenus.setPopupMenu(mainTableTree, ExpandAction.buildExpandMenu(actions, ExpandMode.EXPAND_SELECTED));

    }

    /**
     * The listener is added when the panel joins a hierarchy and removed when it leaves, so the
     * FilterManager instance does not hold panels that are not shown.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        // After this, every change to the filters refreshes the tree.
        FilterManager.getInstance().addListener(refreshListener);
    }

    @Override
    public void removeNotify() {
        // The listener is removed before the panel leaves the hierarchy.
        FilterManager.getInstance().removeListener(refreshListener);
        super.removeNotify();
    }

}

/*
 * Swing panel that puts a single tree table into a grid bag layout, fed by an ObjectDiffTree built
 * over this panel. The baseline and current ObjectCounts are kept in fields the tree can reach
 * through its reference to the panel. The constructor also registers the panel for usage
 * statistics, attaches the memory popup menu and publishes the selected class name through the
 * context registry.
 */
package com.alvero.heap.dominators;

import com.alvero.actions.ExpandMode;
import com.alvero.report.UsageStatistics;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.PopupMenus;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.export.ExportName;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;

import java.awt.GridBagLayout;

import javax.annotation.Nonnull;
import javax.swing.JPanel;

/**
 * Panel that displays list of classes
 */
public final class ClassDiffPanel extends JPanel {

    final ObjectCounts baseline;

    final ObjectCounts current;

    public ClassDiffPanel(@Nonnull ObjectCounts baseline, @Nonnull ObjectCounts current) {
        super(new GridBagLayout());
        UsageStatistics.tagByOwnClass(this);

        this.baseline = baseline;
        this.current = current;

        // The tree model gets this panel rather than the two counts, so both fields must be
        // assigned before this line runs.
        TreeTable tt = new TreeTable<>(new ObjectDiffTree(this), "diff-class-list", "No class matches the specified pattern", new ExportName("Classes"));
        tt.setShowRootHandles(false);
        // Grid cell (0, 2), spanning two columns, with weight 1.0 on both axes and fill BOTH, so
        // the table takes all spare space.
        add(new TableScrollPane(tt), new LayoutConstraints(0, 2, 2, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
        PopupMenus.setPopupMenu(tt, ActionGroups.memPopupGroup(ExpandMode.NO_EXPAND_FOR_A_LIST));
        // Lets context-driven actions read the class name of the selected table row.
        ContextRegistry.addContext(this, new ClassNameValueProvider(tt));
    }
}

/*
 * Builds the view that compares two object counts: it merges the classes of both counts into a
 * package tree, shows that tree in a tree table driven by DiffClassTreeModel, and attaches a popup
 * menu and a selected-class context provider to the table. The model and the provider read before,
 * after, differences and classTree back through this panel.
 */
package com.alvero.heap.dominators;

import com.alvero.actions.ExpandMode;
import com.alvero.heap.model.ClassName;
import com.alvero.heap.model.PackageTree;
import com.alvero.ui.PopupMenus;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.export.ExportName;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.report.UsageStatistics;
import com.alvero.util.CollectionUtils;

import java.awt.BorderLayout;
import java.util.HashSet;

import javax.swing.JPanel;

public final class DiffPanel extends JPanel {
    final TreeTable<ObjectRecord> classTree;
    final ObjectCounts before;
    final ObjectCounts after;
    /**
     * Package tree over every class seen in either count.
     */
    final PackageTree differences;

    public DiffPanel(ObjectCounts before, ObjectCounts after) {
        super(new BorderLayout());
        if (before == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (after == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        UsageStatistics.tagByOwnClass(this);
        this.before = before;
        this.after = after;

        // Built before the table, since the model reads differences and both counts through this
        // panel.
        HashSet<ClassName> allObjects = collectObjects(before, after);
        differences = new PackageTree(allObjects);

        classTree = new TreeTable<ObjectRecord>(new DiffClassTreeModel(this), "diff-class-tree", "",
                new ExportName("Class tree"));
        add(new TableScrollPane(classTree), BorderLayout.CENTER);

        PopupMenus.setPopupMenu(classTree, ActionGroups.memPopupGroup(ExpandMode.EXPAND_SELECTED));
        ContextRegistry.addContext(classTree, new SelectedClassNameProvider(this));
    }

    /**
     * Union of the classes in both counts; the set keeps one entry for a class present in both, so
     * each class gets one row.
     */
    public static HashSet<ClassName> collectObjects(ObjectCounts c1, ObjectCounts c2) {
        if (c1 == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (c2 == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        HashSet<ClassName> allObjects = new HashSet<ClassName>();
        CollectionUtils.addAll(allObjects, c1.getObjects());
        CollectionUtils.addAll(allObjects, c2.getObjects());
        return allObjects;
    }
}

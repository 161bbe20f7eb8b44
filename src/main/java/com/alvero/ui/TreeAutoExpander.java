/*
 * Tree expansion listener that, when the user opens a node whose only child has only one child in
 * turn, opens that chain further, down to a fixed depth. install attaches one instance to a tree
 * table's tree. treeExpanded computes the target with findDeepestSingleChild and expands it. The
 * expanding flag keeps the expansion events caused by that call from starting the process again.
 */
package com.alvero.ui;

import com.alvero.snapshot.ConfigProperties;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeTable;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

public final class TreeAutoExpander<T> implements TreeExpansionListener {
    /**
     * The depth limit comes from the "yjp.levels.to.expand" property and is 5 when the property is
     * not set.
     */
    public static final int MAX_LEVELS = ConfigProperties.getInt("yjp.levels.to.expand", 5);
    private final TreeTable<T> tree;
    /**
     * This is true only while expandValue runs, so the nested treeExpanded calls it causes return
     * at once.
     */
    private boolean expanding;

    public static <T> void install(TreeTable<T> tree) {
        if (tree == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        tree.getTree().addTreeExpansionListener(new TreeAutoExpander<>(tree));
    }

    private TreeAutoExpander(TreeTable<T> tree) {
        if (tree == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        this.tree = tree;
    }

    /**
     * Returns null unless the node has exactly one child. The walk goes down single-child links
     * for at most MAX_LEVELS−1 steps and stops early at a disabled node. For example, if A has
     * only B, B has only C, and C has two children, the result is C.
     */
    private T findDeepestSingleChild(T node) {
        FilteredTreeModel<T> model = tree.getDataModel();
        T[] children = model.getChildren(node);
        if (children.length != 1)
            return null;
        T res = node;
        for (int level = 1; children.length == 1 && level < MAX_LEVELS; level++) {
            node = children[0];
            // The test is on res, the node reached so far, so a disabled node can still be the
            // result, but the walk does not go past it.
            if (!model.isEnabled(res))
                break;
            res = node;
            children = model.getChildren(res);
        }
        return res;
    }

    @Override
    public void treeExpanded(TreeExpansionEvent event) {
        if (expanding)
            return;
        // Does nothing while the tree table is not idle, so expansions that happen during its own
        // updates are left alone.
        if (!tree.isIdle())
            return;
        TreePath path = event.getPath();
        T node = findDeepestSingleChild(tree.getDataModel().getObject(path));
        if (node == null)
            return;
        expanding = true;
        try {
            tree.expandValue(node);
        } finally {
            expanding = false;
        }
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
    }


}

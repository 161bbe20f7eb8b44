/*
 * Builds a merged call tree for a fixed list of methods. The constructor defines a tree column and
 * one column per metric, then creates a MergedTreeIndex over the snapshot, metrics, path filter
 * and methods. getRoots asks the index for one root SourcePoint per method and shares each root's
 * counts into values. computeChildren asks the index for a node's children and turns any child
 * that repeats its tree's root method into a text placeholder with no children. buildPathFilter
 * walks from a row up to its root to list the method path, then collects the frames of the root's
 * method.
 */
package com.alvero.calltree;

import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.ProbeFactory;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Tree-table model over MergedTreeIndex, with one root row per method and children built on demand
 * from the index.
 */
final class MergedTreeModel extends FilteredTreeModel {
    /**
     * The array order is the root order. A SourcePoint's methodIndex points back into this array
     * to find its tree's root method.
     */
    private final MethodProbe[] methods;
    /**
     * values[i] holds the totals for method i. buildRootRows replaces each entry with the root's
     * counts array, so ValueColumn reads its totals from the roots.
     */
    final long[][] values;
    final ProfileMetric[] metrics;
    @NotNull
    final SnapshotDatabase tree;
    /**
     * Created last in the constructor, after the columns and fields it reads are set.
     */
    private final MergedTreeIndex index;

    public MergedTreeModel(
            @NotNull SnapshotDatabase tree,
            @NotNull MethodProbe[] methods,
            @NotNull ProfileMetric[] metrics,
            EventRef pathFilter) {
        // The model starts with RowNode.EMPTY until the roots are built.
        super(RowNode.EMPTY, new AcceptFilter(metrics));
        Asserts.arrayFilled(methods);
        Asserts.arrayFilled(metrics);

        this.tree = tree;
        this.methods = methods;
        this.metrics = metrics;
        // Totals stay zero until buildRootRows runs.
        values = new long[methods.length][];
        for (int i = 0; i < values.length; i++)
            values[i] = new long[metrics.length];

        ArrayList defs = new ArrayList<>();
        ColumnDefinition treeColumn = new ColumnDefinition(
                "Merged Call Tree",
                new RowComparator(tree),
                new CallTreeRenderer(tree, CallTreeMode.DIRECT_CALL));
        defs.add(treeColumn);
        // this.metrics must be assigned before this loop, because ValueColumn checks
        // model.metrics[i] against its own metric.
        for (int i = 0; i < metrics.length; i++) {
            ProfileMetric col = metrics[i];
            defs.add(new ColumnDefinition(col, new ColumnComparator(i), new ValueColumn(this, col, i)));
        }
        setColumns(defs, 1);

        index = new MergedTreeIndex(tree, this.metrics, pathFilter, this.methods);

    }


    @NotNull
    protected RowNode[] buildRootRows() {
        RowData[] nodes = new RowData[methods.length];
        for (int i = 0; i < methods.length; i++) {
            SourcePoint s = index.getRoot(i);
            // Each root row wraps the SourcePoint from the index, and children are later looked up
            // from that same object.
            nodes[i] = new RowData(s);
            // The array is shared, not copied.
            values[i] = s.counts;
        }
        assert nodes != null;
        return nodes;
    }

    @NotNull
    protected RowNode[] buildChildRows(@NotNull RowNode node) {
        if (node == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // A node that is not RowData, such as a recursion placeholder, gets no children.
        if (node instanceof RowData) {
            Object data = ((RowData) node).data;
            if (data instanceof SourcePoint) {
                SourcePoint p = (SourcePoint) data;
                ArrayList<SourcePoint> s = index.getChildren(p);
                // A node that received no frames, such as a placeholder, comes back null and
                // becomes a leaf.
                if (s == null) {
                    RowData[] empty = RowData.EMPTY4;
                    if (empty != null) {
                        return empty;
                    }
                } else {
                    RowNode[] children = new RowNode[s.size()];

                    for (int i = 0; i < children.length; i++) {
                        SourcePoint ss = s.get(i);
                        // A child that repeats its tree's root method gets a placeholder row.
                        // NamedItem is not RowData, so that row has no children.
                        if (ss.method == methods[ss.methodIndex]) {
                            // The label joins the class name, the method name and the simple
                            // descriptor of the signature.
                            children[i] = new NamedItem("<Recursive call(s) of " +
                                                        ss.method.getClassName().getName() + '.' +
                                                        ss.method.getMethodName() + ss.method.getSignature().getSimpleDescriptor() + '>');
                        } else {
                            children[i] = new RowData(ss);
                        }
                    }

                    assert children != null;
                    return children;
                }
            } else {
                // A RowData that does not hold a SourcePoint is rejected rather than shown as a
                // leaf.
                throw new IllegalArgumentException("Unknown data: " + data);
            }
        } else {
            RowData[] empty = RowData.EMPTY4;
            if (empty != null) {
                return empty;
            }
        }

        throw new IllegalStateException("Method must not return null");
    }

    /**
     * Fills out with the methods from the root row down to node and returns the frames of the
     * root's method. Every ancestor is a RowData over a SourcePoint, since placeholder rows never
     * have children.
     */
    public EventRef buildPathFilter(@NotNull RowData node, @NotNull ArrayList<MethodProbe> out) {
        if (node == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        if (out == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");

        MethodProbe selected = null;
        // Climbs with getParent until it returns null. Every row on the way is cast to RowData
        // over a SourcePoint.
        for (RowNode current = node; current != null; current = (RowNode) getParent(current)) {
            SourcePoint ids = (SourcePoint) ((RowData) current).data;
            out.add(ids.method);
            // After the loop, selected holds the root's method, the last one visited.
            selected = ids.method;
        }
        // Reversing puts the root method first and the node's own method last.
        Collections.reverse(out);

        // The caller receives this map, filled with the frames of the root's method.
        EventRef pathFilter = tree.getAllocationMap();
        ProbeFactory.addMethodFrames(tree, selected, pathFilter);
        return pathFilter;
    }

    @Override
    protected Object[] computeChildren(Object node) {
        if (node == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // Children are built fresh from the index on each call.
        RowNode[] rows = buildChildRows((RowNode) node);
        if (rows != null) {
            return rows;
        } else {
            throw new IllegalStateException("Method must not return null");
        }
    }

    @Override
    protected Object[] getRoots() {
        // Each call rebuilds the roots and replaces the shared arrays in values.
        RowNode[] roots = buildRootRows();
        if (roots != null) {
            return roots;
        } else {
            throw new IllegalStateException("Method must not return null");
        }
    }
}

/*
 * Builds a lazily expanded tree over contention edges for a tree table. The root holds every edge,
 * and each level below splits its parent's edges by the endpoint that the role at that depth
 * selects, so a node's depth equals the number of roles applied to it. Both getRoots and
 * computeChildren go through collectChildren, which groups the edges, drops nodes the filters
 * reject, and flattens a node whose key already occurs among its ancestors. The roles, filters and
 * edge list are shared state that the setters replace without refreshing anything themselves.
 * Subclasses only supply the root totals.
 */
package com.alvero.monitor.contention;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.calltree.NamedItem;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public abstract class AbstractMonitorTree extends FilteredTreeModel {
    /**
     * Owned copy of the caller's list; setEdges refills this same instance rather than replacing
     * it.
     */
    private final ArrayList<ContentionEdge> edges;

    /**
     * Grouping order: roles[d] picks the endpoint used to split nodes at depth d, and a node at
     * depth roles.length is a leaf. The array is stored by reference, not copied.
     */
    private ThreadRole[] roles;
    /**
     * A node is shown only if every filter accepts it; the initial empty array shows all nodes.
     */
    private NodeFilter[] filters;

    public AbstractMonitorTree(ContentionTimeSeries duration, ContentionCountSeries counts, AbstractDataRenderer<TreeNode> nameRenderer,
                               ArrayList<ContentionEdge> edges, ThreadRole[] roles)
    {
        super(TreeNode.EMPTY);
        if (duration == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (counts == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (nameRenderer == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (edges == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        if (roles == null) {
            throw new IllegalArgumentException("Parameter 5 must not be null");
        }
        Asserts.arrayFilled(roles);
        // An empty roles array would make the root itself a leaf, so it is rejected.
        if (roles.length <= 0)
            Asserts.fail();

        this.edges = new ArrayList<ContentionEdge>(edges);
        this.roles = roles;
        this.filters = new NodeFilter[0];

        // Three columns: key name, summed time and summed count. The time and count columns sort
        // by the node fields and draw bars scaled by their series.
        ArrayList<ColumnDefinition<TreeNode>> columns = new ArrayList<ColumnDefinition<TreeNode>>();
        columns.add(new ColumnDefinition<TreeNode>("Name", new NodeKeyComparator(), nameRenderer));
        columns.add(new ColumnDefinition<TreeNode>(duration,
                                                   (n1, n2) -> Assertions.compare(n1.time, n2.time),
                                                   new TimeWeightedNode(this, duration)));
        columns.add(new ColumnDefinition<TreeNode>(counts,
                                                   (n1, n2) -> Assertions.compare(n1.count, n2.count),
                                                   new CountWeightedNode(this, counts)));
        setColumns(columns, 1);
    }

    /**
     * Takes effect on the next child computation; nodes already built keep the depths they got
     * under the old roles.
     */
    public final void setRoles(ThreadRole[] groupRoles) {
        if (groupRoles == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Asserts.arrayFilled(groupRoles);
        if (groupRoles.length <= 0)
            Asserts.fail();
        this.roles = groupRoles;
    }

    public final void setFilters(NodeFilter[] filters) {
        if (filters == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Asserts.arrayFilled(filters);
        this.filters = filters;
    }

    /**
     * Clears and refills the owned list, so the argument list itself is never retained.
     */
    public final void setEdges(ArrayList<ContentionEdge> edges) {
        if (edges == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.edges.clear();
        CollectionUtils.addAll(this.edges, edges);
    }

    /**
     * Must return {time, count}; TreeNode asserts a length of exactly two. It is used only for the
     * synthetic root.
     */
    protected abstract long[] getTotals();

    /**
     * Top-level rows are the children of a synthetic root that is built fresh from all edges on
     * each call.
     */
    protected TreeNode[] topNodes() {
        final TreeNode[] collectChildren = collectChildren(null);
        if (collectChildren == null)
            throw new IllegalStateException("Method must not return null");
        return collectChildren;
    }

    protected TreeNode[] getChildren(final TreeNode parent) {
        if (parent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final TreeNode[] collectChildren = collectChildren(parent);
        if (collectChildren == null)
            throw new IllegalStateException("Method must not return null");
        return collectChildren;
    }

    /**
     * With a null parent the root is synthesized; with no edges there is nothing to group, so the
     * empty array is returned without building a root.
     */
    private TreeNode[] collectChildren(final TreeNode parent) {
        if (parent != null || !this.edges.isEmpty()) {
            final ArrayList<TreeNode> result = new ArrayList<TreeNode>();
            TreeNode node = (parent == null) ? new TreeNode(this.edges, 0, new NamedItem(""), this.getTotals()) : parent;
            for (final TreeNode child : this.filterNodes(this.groupByKey(node))) {
                final List<TreeNode> grandchildren = this.groupByKey(child);
                final ArrayList<TreeNode> filteredGrandchildren = this.filterNodes(grandchildren);
                // A child whose next level exists but has no node passing the filters is dropped;
                // a leaf child, which has no next level, is kept once it passed the filters
                // itself.
                if (!grandchildren.isEmpty()) {
                    if (filteredGrandchildren.isEmpty()) {
                        continue;
                    }
                }
                // a key already on the path from the root is not repeated: its children take its place
                final Object key = child.key;
                // Example with roles WAITER, OWNER, CLASS: a self-loop edge shares one WAITING
                // node for both roles, so under its waiter group the owner group has an equal key
                // and is replaced by its class groups.
                boolean loop = false;
                // Walks up from parent through the model's parent links and checks every ancestor,
                // not just the nearest one.
                for (TreeNode parent2 = parent; parent2 != null; parent2 = (TreeNode)this.getParent(parent2)) {
                    if (parent2.key.equals(key)) {
                        loop = true;
                    }
                }
                // Replaces the repeated node with its filtered children, which sit one level
                // deeper than their new siblings.
                if (loop) {
                    CollectionUtils.addAll(result, filteredGrandchildren);
                }
                else {
                    result.add(child);
                }
            }
            return result.toArray(TreeNode.EMPTY);
        }
        return TreeNode.EMPTY;
    }

    /**
     * Collects every endpoint of every edge under node for all ThreadRole values, whichever roles
     * the tree groups by; a missing class reference adds null to the set.
     */
    public final void addKeys(final HashSet<Object> result, final TreeNode node) {
        if (result == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (node == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        for (final ContentionEdge edge : node.edges) {
            for (final ThreadRole role : ThreadRole.values()) {
                result.add(edge.getEndpoint(role));
            }
        }
    }

    public final Object keyOf(final TreeNode node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final Object key = node.key;
        if (key == null)
            throw new IllegalStateException("Method must not return null");
        return key;
    }

    /**
     * Splits parent's edges by their endpoint for roles[parent.depth] into nodes one level deeper,
     * each summing time and count over its own edges; at the last depth it returns an empty list.
     * Child order follows HashMap iteration and is unspecified.
     */
    private List<TreeNode> groupByKey(final TreeNode parent) {
        List<TreeNode> result;
        if (parent.depth == this.roles.length) {
            result = Collections.emptyList();
        }
        else {
            final HashMap<Object, ArrayList<ContentionEdge>> groups = new HashMap<Object, ArrayList<ContentionEdge>>();
            groupEdges(parent.edges, this.roles[parent.depth], groups);
            final int depth = parent.depth + 1;
            result = new ArrayList<TreeNode>();
            for (final Map.Entry<Object, ArrayList<ContentionEdge>> entry : groups.entrySet()) {
                result.add(new TreeNode(entry.getValue(), depth, entry.getKey(), null));
            }
        }
        return result;
    }

    /**
     * The first filter that rejects a node skips straight to the next node.
     */
    private ArrayList<TreeNode> filterNodes(final List<TreeNode> nodes) {
        final ArrayList<TreeNode> result = new ArrayList<TreeNode>();
        outer:
        for (final TreeNode node : nodes) {
            for (final NodeFilter filter : this.filters) {
                if (!filter.matches(node)) {
                    continue outer;
                }
            }
            result.add(node);
        }
        return result;
    }

    /**
     * Leaf status depends on depth only, not on how many edges the node holds; after setRoles it
     * uses the new length.
     */
    protected final boolean isLeaf(final TreeNode node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        boolean leaf;
        if (node.depth == this.roles.length) {
            leaf = true;
        }
        else {
            leaf = false;
        }
        return leaf;
    }

    /**
     * Each edge lands in exactly one list, keyed by its endpoint for groupBy, so the groups
     * partition the input.
     */
    private static void groupEdges(final ArrayList<ContentionEdge> edges, final ThreadRole groupBy, final HashMap<Object, ArrayList<ContentionEdge>> groups) {
        for (final ContentionEdge edge : edges) {
            CollectionUtils.getOrCreateList(groups, edge.getEndpoint(groupBy)).add(edge);
        }
    }

    /**
     * Path components are node keys, so nodes with equal keys yield equal components.
     */
    @Override
    public Object toPathComponent(final Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final Object keyOf = this.keyOf((TreeNode)object);
        if (keyOf == null)
            throw new IllegalStateException("Method must not return null");
        return keyOf;
    }

    @Override
    public void collectNodes(final HashSet keys, final Object node) {
        if (keys == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (node == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.addKeys(keys, (TreeNode)node);
    }

    /**
     * Decides by depth only, so a node can be expandable even when all its children would be
     * filtered out.
     */
    @Override
    protected boolean hasNoChildren(final Object edge) {
        if (edge == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return this.isLeaf((TreeNode)edge);
    }

    @Override
    protected Object[] computeChildren(final Object parent) {
        if (parent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final Object[] children = this.getChildren((TreeNode)parent);
        if (children == null)
            throw new IllegalStateException("Method must not return null");
        return children;
    }

    @Override
    protected Object[] getRoots() {
        final Object[] rootNodes = this.topNodes();
        if (rootNodes == null)
            throw new IllegalStateException("Method must not return null");
        return rootNodes;
    }
}

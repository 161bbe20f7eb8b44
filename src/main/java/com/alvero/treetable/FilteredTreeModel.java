/*
 * Caches each node's parent, raw children, filtered children, visibility and leaf state in one map
 * keyed by node, with the null key standing for the invisible root. populate loads children lazily
 * through getRoots or computeChildren, sorts them with the current comparator, and filterVisible
 * narrows them to nodes that are visible and pass the filter. setComparator, setFilter and
 * setAllVisible walk every cached state through updater objects to re-sort or invalidate it, and
 * fireChange notifies listeners. Swing tree paths are built from parent links and start with
 * rootMarker.
 */
package com.alvero.treetable;

import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;
import com.alvero.util.Log;
import com.alvero.util.NullKeyMap;
import com.alvero.util.UnexpectedValueException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Tree model that caches the children of its nodes and applies a filter, a comparator and per-node visibility.
 */
public abstract class FilteredTreeModel<T> {
    private static final float LOAD_FACTOR = 0.9f;

    /**
     * Stands for the invisible root in TreePaths; unwrap compares by identity and maps it back to
     * null, the root's key in nodeStates.
     */
    protected final Object rootMarker = "root_for_swing";

    /**
     * Read-only.
     */
    public final T[] emptyNodes;

    /**
     * Scratch list reused by getPath; it must be empty between calls, which getPath asserts on
     * entry and restores by clearing.
     */
    private final ArrayList<Object> pathBuffer = new ArrayList<>();

    /**
     * Cached state of nodes, keyed by node.
     * The null key holds the state of the invisible root.
     */
    private final NullKeyMap<T, NodeState<T>> nodeStates = new NullKeyMap<>(1024, LOAD_FACTOR);

    private final ArrayList<FilteredTreeListener<T>> listeners = new ArrayList<>();

    /**
     * Null means children keep the order getRoots or computeChildren gave them.
     */
    private Comparator<? super T> comparator;

    /**
     * Set once by setColumns; until then the column getters throw.
     */
    private ColumnDefinition<T>[] columns;
    /**
     * Index of the column that draws the tree; -1 until setColumns.
     */
    private int treeColumn = -1;

    /**
     * Scratch list for filterVisible, cleared at the start of each non-empty call.
     */
    private final ArrayList<T> visibleBuffer = new ArrayList<>();

    /**
     * Nesting count from enableGuard and disableGuard; while positive, getChildren logs a warning
     * with a stack trace but still proceeds.
     */
    private int guardDepth;

    /**
     * Null makes passesFilter accept every node.
     */
    private RowFilter<? super T> filter;

    /**
     * Converts a Swing path component back to a node: rootMarker becomes null, the root's key, and
     * any other object is cast unchecked to T.
     */
    protected T unwrap(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (object != rootMarker) {
            @SuppressWarnings("unchecked")
            T unwrapped = (T) object;
            return unwrapped;
        }
        return null;
    }

    /**
     * The last path component must be non-null; for example getRootPath() yields null, the root.
     */
    public T getObject(TreePath treePath) {
        if (treePath == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        Object lastComponent = treePath.getLastPathComponent();
        if (lastComponent == null) {
            Asserts.fail();
        }
        return unwrap(lastComponent);
    }

    public FilteredTreeModel(T[] emptyNodes, RowFilter<? super T> filter) {
        if (emptyNodes == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Only an empty array is accepted; see emptyNodes.
        if (emptyNodes.length != 0) {
            Asserts.fail();
        }
        this.emptyNodes = emptyNodes;
        // The root state has no parent; its children come from getRoots on first request.
        nodeStates.put(null, new NodeState<T>(null));
        // setFilter also fires a FILTER change, though no listener can be registered yet while
        // constructing.
        setFilter(filter);
    }

    public FilteredTreeModel(T[] emptyNodes) {
        this(emptyNodes, null);
    }

    /**
     * Asserts that setColumns has run, since treeColumn stays -1 until then.
     */
    public final int getTreeColumn() {
        if (treeColumn < 0) {
            Asserts.fail();
        }
        if (treeColumn >= getColumnCount()) {
            Asserts.fail();
        }
        return treeColumn;
    }

    public final int getColumnCount() {
        if (columns == null) {
            throw new RuntimeException("Model has no columns");
        }
        return columns.length;
    }

    public final ColumnDefinition<T> getColumn(int index) {
        if (columns == null) {
            throw new RuntimeException("Model has no columns");
        }
        // An index out of range throws ArrayIndexOutOfBoundsException from the array access.
        ColumnDefinition<T> result = columns[index];
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }


    /**
     * One-time setup: a second call throws. treeColumn must lie in [0, size), e.g. 0 to 3 for four
     * columns, and the copied array is then checked with Asserts.arrayFilled.
     */
    public final void setColumns(List<? extends ColumnDefinition> columnList, int treeColumn) {
        if (columnList == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (treeColumn < 0) {
            Asserts.fail();
        }
        if (treeColumn >= columnList.size()) {
            Asserts.fail();
        }
        if (columns != null) {
            throw new RuntimeException("columns are already set");
        }
        columns = columnList.toArray(new ColumnDefinition[0]);
        Asserts.arrayFilled(columns);
        this.treeColumn = treeColumn;
    }

    /**
     * Drops every cached state, including loaded children and visibility flags, then re-seeds the
     * root so getChildren(null) reloads from getRoots; listeners get an OTHER change.
     */
    public final void reset() {
        nodeStates.clear();
        nodeStates.put(null, new NodeState<T>(null));
        fireChange(ChangeKind.OTHER);
    }

    public Comparator<? super T> getComparator() {
        return comparator;
    }

    /**
     * A null comparator is only stored: cached arrays keep their current order, no listener fires,
     * and children loaded later are left unsorted.
     */
    public final void setComparator(Comparator<? super T> comparator) {
        this.comparator = comparator;
        if (comparator == null) {
            return;
        }
        // Re-sorts every cached children and visibleChildren array in place.
        nodeStates.forEachValue(new ComparatorUpdater(this, comparator));
        fireChange(ChangeKind.COMPARATOR);
    }

    /**
     * Works in two phases. It loads and sorts raw children once, while children is null,
     * registering a new NodeState per child that records object as parent and inherits this node's
     * visible flag; a hidden parent with 3 children registers 3 hidden states. Then, when
     * filterNodes is true, it computes visibleChildren if missing. A child already in nodeStates
     * fails the assertion, so a node may sit under only one parent.
     */
    @SuppressWarnings("unchecked")
    private void populate(T object, NodeState<T> state, boolean filterNodes) {
        if (state == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        T[] children = state.children;
        if (children == null) {
            children = object == null ? getRoots() : computeChildren(object);
            // Provisional leaf state from the raw count; when filtering, the filtered count below
            // overrides it.
            state.leafState = (byte) (children.length == 0 ? 1 : 0);
            boolean visible = state.visible;
            for (T child : children) {
                NodeState<T> childState = new NodeState<T>(object);
                childState.visible = visible;
                if (nodeStates.put(child, childState) != null) {
                    Asserts.fail();
                }
            }
            state.children = children;
            if (comparator != null) {
                // The fetched array is sorted in place and kept as the cached children; state
                // registration above does not depend on the order.
                Arrays.sort(children, comparator);
            }
        }
        if (filterNodes) {
            if (state.visibleChildren == null) {
                state.visibleChildren = filterVisible(children);
                // Leaf state now follows the filtered count, e.g. 4 children all hidden give 1.
                state.leafState = (byte) (state.visibleChildren.length == 0 ? 1 : 0);
            }
        }
    }

    /**
     * Returns the input array itself when every node passes, emptyNodes when none do, and otherwise
     * a new array. For example, 5 children with 3 passing give a new 3-element array. So
     * visibleChildren may be the same array as children.
     */
    private T[] filterVisible(T[] nodes) {
        if (nodes == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Empty input is returned as is, whether or not it is emptyNodes.
        if (nodes.length == 0) {
            if (nodes != null) {
                return nodes;
            }
        } else {
            visibleBuffer.clear();
            for (T node : nodes) {
                // Every child must already have a state, registered by populate.
                NodeState<T> state = nodeStates.get(node);
                if (state == null) {
                    Asserts.fail();
                }
                // A node shows only when its own visible flag is set and the filter accepts it.
                if (state.visible && passesFilter(node)) {
                    visibleBuffer.add(node);
                }
            }
            if (visibleBuffer.isEmpty()) {
                return emptyNodes;
            } else {
                if (visibleBuffer.size() == nodes.length) {
                    if (nodes != null) {
                        return nodes;
                    }
                } else {
                    @SuppressWarnings("unchecked")
                    T[] array = visibleBuffer.toArray(emptyNodes);
                    if (array != null) {
                        return array;
                    }
                }
            }
        }
        throw new IllegalStateException("Method must not return null");
    }

    /**
     * True once populate has registered the node as a child, and for null, the seeded root.
     */
    public boolean isKnown(T object) {
        return nodeStates.get(object) != null;
    }

    protected abstract T[] getRoots();


    /**
     * By default every non-root node is childless and gets emptyNodes; override to supply
     * children. Top-level nodes come from getRoots instead.
     */
    protected T[] computeChildren(T parent) {
        if (parent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (emptyNodes == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return emptyNodes;
    }

    /**
     * Returns the sorted, filtered children, loading and filtering on first use. The parent must
     * already be known (null for the root). The result is the cached array, possibly the same as
     * the raw children array, so callers must not change it.
     */
    public final T[] getChildren(T parent) {
        if (guardDepth > 0) {
            Log.info("warning: GuardIllegalGetChildrenCalls", new Exception());
        }
        NodeState<T> state = nodeStates.get(parent);
        if (state == null) {
            Asserts.fail();
        }
        if (state.children == null || state.visibleChildren == null) {
            populate(parent, state, true);
        }
        if (state.children == null) {
            Asserts.fail();
        }
        if (state.visibleChildren == null) {
            Asserts.fail();
        }
        T[] result = state.visibleChildren;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * Returns null without loading when raw children were never fetched; otherwise fills in
     * visibleChildren if missing and returns it.
     */
    public final T[] getChildrenIfLoaded(T parent) {
        NodeState<T> state = nodeStates.get(parent);
        if (state == null) {
            Asserts.fail();
        }
        if (state.children != null) {
            populate(parent, state, true);
            return state.visibleChildren;
        }
        return null;
    }

    /**
     * Returns all sorted children regardless of visibility and filter, loading them if needed but
     * not computing visibleChildren.
     */
    public final T[] getCachedChildren(T parent) {
        NodeState<T> state = nodeStates.get(parent);
        if (state == null) {
            Asserts.fail();
        }
        if (state.children == null) {
            populate(parent, state, false);
        }
        if (state.children == null) {
            Asserts.fail();
        }
        T[] result = state.children;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * Loads nothing; null while the children are not loaded.
     */
    public final T[] getRawChildren(T parent) {
        NodeState<T> state = nodeStates.get(parent);
        if (state == null) {
            Asserts.fail();
        }
        return state.children;
    }

    public final T[] getRootNodes() {
        T[] result = getChildren(null);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * The result includes node itself only if it is visible and passes the filter.
     */
    public final T[] getSiblings(T node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        T parent = getParent(node);
        T[] result = getChildren(parent);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * Sets the flag on every cached state, root included, and clears each visibleChildren, but
     * fires no change; nodes loaded later inherit their parent's flag through populate.
     */
    public final void setAllVisible(boolean visible) {
        nodeStates.forEachValue(new VisibilityUpdater(this, visible));
    }

    public final boolean passesFilter(T node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return filter == null || filter.accept(node);
    }


    protected final RowFilter<? super T> getFilter() {
        return filter;
    }

    /**
     * Invalidates every cached visibleChildren and provisional leaf state so the next getChildren
     * filters again, while raw children stay cached. Unlike setComparator it runs and fires even
     * for null.
     */
    public final void setFilter(RowFilter<? super T> filter) {
        this.filter = filter;
        nodeStates.forEachValue(new FilterUpdater(this));
        fireChange(ChangeKind.FILTER);
    }

    /**
     * By default no cell is editable.
     */
    public boolean isCellEditable(T rowObject, int columnIndex) {
        if (rowObject == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return false;
    }


    /**
     * By default every edit is rejected with UnsupportedOperationException after the null checks.
     */
    public void setValueAt(T node, int columnIndex, Object value) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (value == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        throw new UnsupportedOperationException();
    }

    public final boolean isVisible(T node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        NodeState<T> state = nodeStates.get(node);
        if (state == null) {
            Asserts.fail();
        }
        return state.visible;
    }

    /**
     * Only the node's own flag changes; the parent's cached visibleChildren is left as is, so
     * getChildren reflects it once something clears that cache, such as setFilter or
     * setAllVisible.
     */
    public final void setVisible(T node, boolean visible) {
        NodeState<T> children = nodeStates.get(node);
        if (children == null) {
            Asserts.fail();
        }
        children.visible = visible;
    }

    public final void fireNodeChanged(T node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        for (FilteredTreeListener<T> listener : listeners) {
            listener.onNodeChanged(this, node);
        }
    }

    /**
     * Listeners are called in registration order, and all beforeChange calls finish before any
     * afterChange call.
     */
    public final void fireChange(ChangeKind change) {
        if (change == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        for (FilteredTreeListener<T> listener : listeners) {
            listener.beforeChange(this, change);
        }
        for (FilteredTreeListener<T> listener : listeners) {
            listener.afterChange(this, change);
        }
    }

    /**
     * Null (the root) is never a leaf and a RowMarker always is. Otherwise the cached leafState
     * decides: 1 leaf, -1 not, 0 unknown. For 0, hasNoChildren answers and the result is cached;
     * e.g. an empty filtered list stores 1.
     */
    public final boolean isLeaf(T node) {
        if (node == null) {
            return false;
        }
        if (node instanceof RowMarker) {
            return true;
        }
        NodeState<T> state = nodeStates.get(node);
        if (state == null) {
            Asserts.fail();
        }
        byte leafState = state.leafState;
        if (leafState == 1) {
            return true;
        }
        if (leafState == -1) {
            return false;
        }
        boolean result = hasNoChildren(node);
        state.leafState = result ? (byte) 1 : (byte) -1;
        return result;
    }

    /**
     * Calls getChildren, so a leaf check loads and filters the node's children.
     */
    protected boolean hasNoChildren(T node) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return getChildren(node).length == 0;
    }

    public boolean isEnabled(T node) {
        return true;
    }

    /**
     * Matches by identity among the filtered children; -1 when child is hidden, filtered out or
     * under another parent.
     */
    public final int indexOfChild(T parent, T child) {
        if (child == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        T[] siblings = getChildren(parent);
        for (int i = 0; i < siblings.length; i++) {
            if (child == siblings[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Null (the root) has no parent, and top-level nodes also return null. An unregistered node
     * throws UnexpectedValueException.
     */
    public final T getParent(T object) {
        if (object == null) {
            return null;
        }
        NodeState<T> state = nodeStates.get(object);
        if (state != null) {
            return state.value;
        }
        throw new UnexpectedValueException(object);
    }

    /**
     * Climbs parent links from the node, appends rootMarker, then reverses; child C of top-level
     * node B yields [rootMarker, B, C], and null yields [rootMarker]. Unknown nodes throw.
     */
    public final TreePath getPath(T object) {
        if (isKnown(object)) {
            if (!pathBuffer.isEmpty()) {
                Asserts.fail();
            }
            T current = object;
            while (current != null) {
                pathBuffer.add(current);
                current = getParent(current);
            }
            pathBuffer.add(rootMarker);
            Collections.reverse(pathBuffer);
            TreePath treePath = new TreePath(pathBuffer.toArray(ArrayUtil.EMPTY_OBJECT_ARRAY));
            pathBuffer.clear();
            if (treePath == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return treePath;
        }
        throw new UnexpectedValueException(object);
    }

    public final TreePath getRootPath() {
        TreePath result = new TreePath(rootMarker);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * Duplicates are kept, so a listener added twice is notified twice.
     */
    public final void addListener(FilteredTreeListener<T> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        listeners.add(listener);
    }

    /**
     * Removes one registration; removing a listener that is not registered fails the assertion.
     */
    public final void removeListener(FilteredTreeListener<T> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (!listeners.remove(listener)) {
            Asserts.fail();
        }
    }

    /**
     * By default only checks its arguments and adds nothing to the set.
     */
    public void collectNodes(HashSet<Object> selectedNodesSet, T type) {
        if (selectedNodesSet == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (type == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
    }

    /**
     * By default the node itself is its path component.
     */
    public Object toPathComponent(T element) {
        if (element == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (element == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return element;
    }

    /**
     * Visits every node reachable through filtered children, loading and filtering each one's
     * children on the way.
     */
    public void walkAll() {
        AllNodesWalker walker = new AllNodesWalker(this, this);
        walker.walk();
    }

    /**
     * Must pair with disableGuard; the count is not clamped, so an extra disable makes it negative
     * and suppresses the warning until balanced.
     */
    public final void enableGuard() {
        guardDepth++;
    }

    public final void disableGuard() {
        guardDepth--;
    }

    /**
     * Prints each cached state's key and visible flag, in the map's iteration order.
     */
    public void printState() {
        nodeStates.forEachEntry((key, value) -> {
            System.out.println(key + " -> visible = " + value.visible);
            return true;
        });
    }

    /**
     * Recurses through filtered children, indenting two spaces per level; getChildren loads
     * children as it goes.
     */
    private void printNode(T parent, int indent) {
        for (int i = 0, j = indent * 2; i < j; i++) {
            System.out.print(' ');
        }
        NodeState<T> state = nodeStates.get(parent);
        if (state == null) {
            Asserts.fail();
        }
        System.out.println(parent + "; visible = " + state.visible);
        for (T child : getChildren(parent)) {
            printNode(child, indent + 1);
        }
    }

    public void printTree() {
        printNode(null, 0);
    }

    public boolean isReady() {
        return true;
    }
}
